package ly.img.android.pesdk.backend.exif.modes;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import ly.img.android.pesdk.backend.exif.Exify;

/**
 * How the EXIF of the source is carried into the exported image. Tags set here are written over
 * what the mode carries.
 */
public abstract class ExifMode implements Parcelable {

  protected final Map<Exify.TAG, String> tagValues = new LinkedHashMap<>();

  protected ExifMode() {
  }

  protected ExifMode(Parcel in) {
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      tagValues.put(Exify.TAG.values()[in.readInt()], in.readString());
    }
  }

  public void setExifTagValue(Exify.TAG tag, Object value) {
    tagValues.put(tag, String.valueOf(value));
  }

  /**
   * Writes the EXIF into the exported JPEG at outputPath, taken from source (may be null).
   */
  public abstract void writeExif(Uri source, String outputPath);

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(tagValues.size());
    for (Map.Entry<Exify.TAG, String> entry : tagValues.entrySet()) {
      dest.writeInt(entry.getKey().ordinal());
      dest.writeString(entry.getValue());
    }
  }
}
