/*
 * Checks and requests runtime permissions and routes each user answer back to the Response it
 * belongs to. getPermission answers at once when nothing is missing. Otherwise it stores the
 * Response under a fresh request code and asks only for the missing permissions.
 * onRequestPermissionsResult later takes that Response out of the map and calls granted or denied.
 * Both methods are synchronized because they share the pending map and the counter.
 */
package ly.img.android.pesdk.ui.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Asks for runtime permissions and calls back once the user answered.
 */
public class PermissionRequest {
    /**
     * Storage is asked for only where a permission guards it (before scoped storage).
     */
    public static final String[] NEEDED_EDITOR_PERMISSIONS = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{};
    /**
     * As in the editor list, storage is asked for only below Q, while the camera is asked for on
     * every version.
     */
    public static final String[] NEEDED_PREVIEW_PERMISSIONS = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
            : new String[]{Manifest.permission.CAMERA};

    private static final int REQUEST_CODE_BASE = 0x4d00;
    private static final SparseArray<Response> pending = new SparseArray<>();
    private static int nextRequest = 0;

    public interface Response {
        void permissionGranted();

        void permissionDenied();
    }

    public static boolean hasAllPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls the response at once if everything is granted, else asks the user through the activity,
     * whose onRequestPermissionsResult must hand on to {@link #onRequestPermissionsResult}.
     */
    public static synchronized void getPermission(Activity activity, String[] permissions, Response response) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            response.permissionGranted();
        } else {
            // Codes cycle through 255 values, 0x4d00 to 0x4dfe, so the 256th request gets 0x4d00
            // again, and put replaces any Response still stored under it.
            int requestCode = REQUEST_CODE_BASE + (nextRequest++ % 0xff);
            pending.put(requestCode, response);
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public static synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Response response = pending.get(requestCode);
        // Codes not issued here, or already answered, find nothing and are ignored.
        if (response == null) {
            return;
        }
        pending.remove(requestCode);
        // Granted only if an answer came back for every permission asked and each answer is
        // PERMISSION_GRANTED. An empty result, as Android gives when the request is interrupted,
        // counts as denied.
        boolean granted = grantResults.length > 0 && grantResults.length == permissions.length;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            response.permissionGranted();
        } else {
            response.permissionDenied();
        }
    }
}
