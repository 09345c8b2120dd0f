package ly.img.android.utils;

import android.os.Parcel;

/**
 * Marks where an object's data starts in a Parcel, so a reader that is out of step with the writer
 * fails at once, naming the class, instead of reading another object's data.
 */
public final class ParcelGuard {
    private ParcelGuard() {}

    public static void startWriteOf(Class<?> clazz, Parcel dest) {
        dest.writeString(clazz.getName());
    }

    public static void startReadOf(Class<?> clazz, Parcel in) {
        String written = in.readString();
        if (!clazz.getName().equals(written)) {
            throw new IllegalStateException("Parcel out of step: expected " + clazz.getName() + ", found " + written);
        }
    }
}
