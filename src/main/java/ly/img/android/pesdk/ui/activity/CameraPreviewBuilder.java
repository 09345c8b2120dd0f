package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import androidx.annotation.NonNull;

import ly.img.android.Feature;
import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.constant.ERROR;
import ly.img.android.pesdk.ui.utils.PermissionRequest;

/**
 * Use this {@link Intent} builder to call the ImgLy camera. All {@code set}-Methods overwrite default settings of the
 * editor as well as settings previously stored in to editors state.
 * <br>
 * Don't forget to call {@link #startActivityForResult(Activity, int)} or {@link #startActivity()}
 */
public class CameraPreviewBuilder extends ImgLyIntent {
    /**
     * Both constructors target this activity class.
     */
    private static final Class activityClass = CameraPreviewActivity.class;

    /**
     * This constructor creates a {@link CameraPreviewBuilder} with the given Intent.
     *
     * @param intent A user given intent
     */
    public CameraPreviewBuilder(@NonNull Intent intent) {
        super(intent, activityClass);
    }

    /**
     * @param context the {@link Activity} to create the intent from
     */
    public CameraPreviewBuilder(@NonNull Activity context) {
        super(context, activityClass);
    }

    /**
     * This method will open a new Activity with the camera.
     * <p>
     * It will also pass the given {@link SettingsList} to the camera activity.
     * Do not forget to restore the {@link ly.img.android.pesdk.backend.model.state.manager.SettingsList} from the
     * result.
     * <p>
     * To receive a image crop, result callbacks must
     * be delivered through {@code #onActivityResult(int, int, {@link Intent})} of either the {@link Fragment}
     * or {@link Activity} as provided.
     *
     * @param context     In most cases this is an instance of the current activity.
     * @param requestCode This code will be returned in {@code #onActivityResult(int, int, Intent)} when the activity
     *                    exits.
     */
    @Override
    public void startActivityForResult(@NonNull Activity context, int requestCode) {
        // ERROR.throwIfNotAvailableFeature is reached only when the camera feature is not
        // available.
        if (!PESDK.hasFeature(Feature.CAMERA)) {
            ERROR.throwIfNotAvailableFeature(Feature.CAMERA);
        }
        // ResultDelegator lets activities and both fragment types share one start path. The
        // preview permission set is requested here, not the editor one.
        startActivityForResult(new ResultDelegator(context), requestCode, PermissionRequest.NEEDED_PREVIEW_PERMISSIONS);
    }

    /**
     * This method will open a new Activity with the camera.
     * <p>
     * It will also pass the given {@link SettingsList} to the camera activity.
     * Do not forget to restore the {@link ly.img.android.pesdk.backend.model.state.manager.SettingsList} from the
     * result.
     * <p>
     * To receive a image crop, result callbacks must
     * be delivered through {@code #onActivityResult(int, int, {@link Intent})} of either the {@link Fragment}
     * or {@link Activity} as provided.
     *
     * @param fragment    In most cases this is an instance of the current fragment.
     * @param requestCode This code will be returned in {@code #onActivityResult(int, int, Intent)} when the fragment
     *                    exits.
     */
    @Override
    public void startActivityForResult(@NonNull Fragment fragment, int requestCode) {
        // Same feature check as the Activity variant. It must run before anything is started.
        if (!PESDK.hasFeature(Feature.CAMERA)) {
            ERROR.throwIfNotAvailableFeature(Feature.CAMERA);
        }
        // The result comes back through this framework fragment's onActivityResult.
        startActivityForResult(new ResultDelegator(fragment), requestCode, PermissionRequest.NEEDED_PREVIEW_PERMISSIONS);
    }

    /**
     * This method will open a new Activity with the camera.
     * <p>
     * It will also pass the given {@link SettingsList} to the camera activity.
     * Do not forget to restore the {@link ly.img.android.pesdk.backend.model.state.manager.SettingsList} from the
     * result.
     * <p>
     * To receive a image crop, result callbacks must
     * be delivered through {@code #onActivityResult(int, int, {@link Intent})} of either the {@link Fragment}
     * or {@link Activity} as provided.
     *
     * @param fragment    In most cases this is an instance of the current fragment.
     * @param requestCode This code will be returned in {@code #onActivityResult(int, int, Intent)} when the fragment
     *                    exits.
     */
    public void startActivityForResult(@NonNull androidx.fragment.app.Fragment fragment, int requestCode) {
        // Same feature check for androidx fragments.
        if (!PESDK.hasFeature(Feature.CAMERA)) {
            ERROR.throwIfNotAvailableFeature(Feature.CAMERA);
        }
        // No @Override here, because this androidx Fragment overload is declared only in this
        // class.
        startActivityForResult(new ResultDelegator(fragment), requestCode, PermissionRequest.NEEDED_PREVIEW_PERMISSIONS);
    }
}
