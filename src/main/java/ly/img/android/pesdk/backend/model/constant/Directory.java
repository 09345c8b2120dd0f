package ly.img.android.pesdk.backend.model.constant;

import android.os.Environment;

/**
 * Public storage directories that exports can be written to.
 */
public final class Directory {

    /** A public directory; {@link #dir} is the name Environment.getExternalStoragePublicDirectory takes. */
    public static class EnvironmentDir {
        public final String dir;

        EnvironmentDir(String dir) {
            this.dir = dir;
        }
    }

    /** A public directory that exists from Android 4.4 (API 19) on. */
    public static class EnvironmentDirApi19 extends EnvironmentDir {
        EnvironmentDirApi19(String dir) {
            super(dir);
        }
    }

    public static final EnvironmentDir DCIM = new EnvironmentDir(Environment.DIRECTORY_DCIM);
    public static final EnvironmentDirApi19 DOCUMENTS = new EnvironmentDirApi19(Environment.DIRECTORY_DOCUMENTS);

    private Directory() {
    }
}
