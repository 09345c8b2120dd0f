package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import androidx.annotation.NonNull;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.utils.PermissionRequest;

/**
 * Use this {@link Intent} builder to call the photo editor. All {@code set}-Methods overwrite default settings of the
 * editor as well as settings previously stored in to editors state.
 * <br>
 * Don't forget to call {@link #startActivityForResult(Activity, int)} or {@link #startActivity()}
 */
public class EditorBuilder extends ImgLyIntent {
    /**
     * Defaults to EditorActivity. The two-argument constructors take a subclass activity instead.
     */
    private static Class<? extends Activity> activityClass = EditorActivity.class;

    /**
     * This constructor creates a {@link EditorBuilder} with the given Intent.
     *
     * @param intent A user given intent
     */
    public EditorBuilder(@NonNull Intent intent) {
        super(intent, activityClass);
    }

    /**
     * Constructor with {@link Activity}
     *
     * @param context the {@link Activity} to instance of {@link ImgLyIntent}
     */
    public EditorBuilder(@NonNull Activity context) {
        super(context, activityClass);
    }

    /**
     * This constructor creates a {@link EditorBuilder} with the given Intent.
     *
     * @param intent        a user given {@link Intent}
     * @param activityClass should be an {@link Activity} or activities
     *                      subclass
     */
    public EditorBuilder(@NonNull Intent intent, @NonNull Class<? extends Activity> activityClass) {
        // Use this to launch a subclass of the editor activity.
        super(intent, activityClass);
    }

    /**
     * Constructor to pass the {@link Activity} and own Activity class
     *
     * @param activity      the {@link Activity} to instance of {@link ImgLyIntent}
     * @param activityClass should be an {@link Activity} or activities
     *                      subclass
     */
    public EditorBuilder(@NonNull Activity activity, @NonNull Class<? extends Activity> activityClass) {
        // Builds the intent from the given activity for a custom activity class.
        super(activity, activityClass);
    }

    /**
     * This method will open a new Activity with the editor.
     * <p>
     * It will also pass the given {@link SettingsList} to the editor activity.
     * Do not forget to restore the {@link SettingsList} from the
     * result.
     * <p>
     * To receive a image export, result callbacks must
     * be delivered through {@code #onActivityResult(int, int, {@link Intent})} of either the {@link Fragment}
     * or {@link Activity} as provided.
     *
     * @param context     In most cases this is an instance of the current activity.
     * @param requestCode This code will be returned in {@code #onActivityResult(int, int, Intent)} when the activity
     *                    exits.
     */
    @Override
    public void startActivityForResult(@NonNull Activity context, int requestCode) {
        // Requests the editor permission set, which differs from the camera builder's preview set.
        startActivityForResult(new ResultDelegator(context), requestCode, PermissionRequest.NEEDED_EDITOR_PERMISSIONS);
    }

    /**
     * This method will open a new Activity with the editor.
     * <p>
     * It will also pass the given {@link SettingsList} to the editor activity.
     * Do not forget to restore the {@link SettingsList} from the
     * result.
     * <p>
     * To receive a image export, result callbacks must
     * be delivered through {@link Fragment#onActivityResult(int, int, Intent)} of either the {@link Fragment}
     * or {@link Activity} as provided.
     *
     * @param fragment    In most cases this is an instance of the current fragment.
     * @param requestCode This code will be returned in {@code #onActivityResult(int, int, Intent)} when the fragment
     *                    exits.
     */
    @Override
    public void startActivityForResult(@NonNull Fragment fragment, int requestCode) {
        // The result is delivered to this framework fragment.
        startActivityForResult(new ResultDelegator(fragment), requestCode, PermissionRequest.NEEDED_EDITOR_PERMISSIONS);
    }

    /**
     * This method will open a new Activity with the editor.
     * <p>
     * It will also pass the given {@link SettingsList} to the editor activity.
     * Do not forget to restore the {@link SettingsList} from the
     * result.
     * <p>
     * To receive a image export, result callbacks must
     * be delivered through {@code #onActivityResult(int, int, {@link Intent})} of either the {@link Fragment}
     * or {@link Fragment} as provided.
     *
     * @param fragment    In most cases this is an instance of the current fragment.
     * @param requestCode This code will be returned in {@code #onActivityResult(int, int, Intent)} when the fragment
     *                    exits.
     */
    public void startActivityForResult(@NonNull androidx.fragment.app.Fragment fragment, int requestCode) {
        // No @Override here, because the androidx overload is declared only in this class.
        startActivityForResult(new ResultDelegator(fragment), requestCode, PermissionRequest.NEEDED_EDITOR_PERMISSIONS);
    }

    /**
     * This method will override the current {@link SettingsList} and all unsaved changes from
     * the {@link SettingsList} will be lost.
     *
     * @param settingsList a SettingsList or a sub class from it.
     * @return a builder instance to chain
     */
    @Override
    public EditorBuilder setSettingsList(SettingsList settingsList) {
        // Overridden only to narrow the return type, so chained calls keep the EditorBuilder type.
        super.setSettingsList(settingsList);
        return this;
    }
}
