/*
 * Reads the source's EXIF through Exify, lays the tags set on this mode over it and writes the
 * result into the exported JPEG. A write failure is only logged, so the export keeps whatever EXIF
 * it already had.
 */
package ly.img.android.pesdk.backend.exif.modes;

import android.net.Uri;
import android.os.Parcel;

import java.io.IOException;
import java.util.Map;

import ly.img.android.pesdk.backend.exif.Exify;

/**
 * Carries every EXIF tag of the source over into the exported image.
 */
public class ExifModeCopyAll extends ExifMode {

  public static final Creator<ExifModeCopyAll> CREATOR = new Creator<ExifModeCopyAll>() {
    @Override
    public ExifModeCopyAll createFromParcel(Parcel source) {
      return new ExifModeCopyAll(source);
    }

    @Override
    public ExifModeCopyAll[] newArray(int size) {
      return new ExifModeCopyAll[size];
    }
  };

  public ExifModeCopyAll() {
  }

  protected ExifModeCopyAll(Parcel in) {
    super(in);
  }

  @Override
  public void writeExif(Uri source, String outputPath) {
    Exify exify = Exify.read(source);
    // Applied after reading, so a tag set on the mode replaces the source's value for that tag.
    for (Map.Entry<Exify.TAG, String> entry : tagValues.entrySet()) {
      exify.set(entry.getKey(), entry.getValue());
    }
    try {
      exify.writeTo(outputPath);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
