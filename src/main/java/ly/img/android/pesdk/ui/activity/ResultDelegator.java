package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

/**
 * Starts an activity for a result from an activity or a fragment, so builders have one start path.
 */
public class ResultDelegator {
    private final Activity activity;
    private final Fragment fragment;

    public ResultDelegator(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ResultDelegator(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    public Activity getActivity() {
        return fragment != null ? fragment.getActivity() : activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
