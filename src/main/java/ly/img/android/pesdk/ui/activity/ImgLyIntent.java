/*
 * Wraps an Intent that starts an editor activity. The settings list is stored as a parcelable
 * extra, and a broadcast name and permission as string extras. Reading the settings list sets the
 * extras class loader first and falls back to a new list. A start for a result goes through
 * ResultDelegator, so activities and fragments take one path, and it is gated on a permission
 * request.
 */
package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.utils.PermissionRequest;

/**
 * The intent that starts an editor activity; it carries the {@link SettingsList} (through a Parcel)
 * and where to send the result.
 */
public class ImgLyIntent {
    /**
     * Extra keys shared by the setters and getters below; a value written under one key is read
     * back only under that key.
     */
    protected static final String SETTINGS_LIST = "SETTINGS_LIST";
    protected static final String BROADCAST_NAME = "BROADCAST_NAME";
    protected static final String BROADCAST_PERMISSION = "BROADCAST_PERMISSION";

    protected final Intent intent;

    public ImgLyIntent(@NonNull Intent intent, @NonNull Class<? extends Activity> activityClass) {
        this.intent = intent;
        // An intent that already names a target component keeps it; only an intent without one is
        // pointed at activityClass, using the app context.
        if (intent.getComponent() == null) {
            intent.setClass(PESDK.getAppContext(), activityClass);
        }
    }

    public ImgLyIntent(@NonNull Activity activity, @NonNull Class<? extends Activity> activityClass) {
        this(new Intent(activity, activityClass), activityClass);
    }

    public static ImgLyIntent create(@NonNull Intent intent, @NonNull Class<? extends Activity> activityClass) {
        return new ImgLyIntent(intent, activityClass);
    }

    public Intent getIntent() {
        return intent;
    }

    public ImgLyIntent setSettingsList(SettingsList settingsList) {
        intent.putExtra(SETTINGS_LIST, settingsList);
        return this;
    }

    /**
     * The settings list read from the intent's extras, or a new one if the intent carries none.
     */
    public SettingsList internal_getSettingsList() {
        // Without the SettingsList class loader, unparcelling the extra can fail to find the
        // class.
        intent.setExtrasClassLoader(SettingsList.class.getClassLoader());
        SettingsList settingsList = intent.getParcelableExtra(SETTINGS_LIST);
        return settingsList != null ? settingsList : new SettingsList();
    }

    public ImgLyIntent setBroadcastReceiver(String broadcastName, String permissionName) {
        intent.putExtra(BROADCAST_NAME, broadcastName);
        intent.putExtra(BROADCAST_PERMISSION, permissionName);
        return this;
    }

    public String getBroadcastName() {
        return intent.getStringExtra(BROADCAST_NAME);
    }

    public String getBroadcastPermissionName() {
        return intent.getStringExtra(BROADCAST_PERMISSION);
    }

    public void startActivityForResult(@NonNull Activity context, int requestCode) {
        // Passes no permissions; subclasses can call the protected overload with a list of
        // permissions.
        startActivityForResult(new ResultDelegator(context), requestCode, new String[]{});
    }

    public void startActivityForResult(@NonNull Fragment fragment, int requestCode) {
        startActivityForResult(new ResultDelegator(fragment), requestCode, new String[]{});
    }

    /**
     * Asks for the permissions first, and starts the activity once all are granted.
     */
    protected void startActivityForResult(final ResultDelegator delegator, final int requestCode, String[] permissions) {
        PermissionRequest.getPermission(delegator.getActivity(), permissions, new PermissionRequest.Response() {
            @Override
            public void permissionGranted() {
                delegator.startActivityForResult(intent, requestCode);
            }

            @Override
            public void permissionDenied() {
                // On denial nothing is started, so the caller gets no activity result, and only
                // this log line records it.
                Log.e("IMGLY", "A needed permission was denied; the activity is not started");
            }
        });
    }
}
