package ly.img.android.pesdk.backend.exif;

import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.pesdk.backend.decoder.Decoder;

/**
 * The EXIF tags of an image, read from a source and written into an exported JPEG through the
 * platform's {@link ExifInterface}.
 */
public class Exify {

  /**
   * The tags the editor sets itself.
   */
  public enum TAG {
    ORIENTATION(ExifInterface.TAG_ORIENTATION);

    public final String name;

    TAG(String name) {
      this.name = name;
    }
  }

  /**
   * Tags that describe the stored pixels or the file layout; the export has its own, so they
   * are not carried over.
   */
  private static final List<String> OWN_TAGS = Arrays.asList(
    ExifInterface.TAG_IMAGE_WIDTH,
    ExifInterface.TAG_IMAGE_LENGTH,
    ExifInterface.TAG_PIXEL_X_DIMENSION,
    ExifInterface.TAG_PIXEL_Y_DIMENSION,
    ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT,
    ExifInterface.TAG_JPEG_INTERCHANGE_FORMAT_LENGTH,
    ExifInterface.TAG_STRIP_OFFSETS,
    ExifInterface.TAG_STRIP_BYTE_COUNTS,
    ExifInterface.TAG_THUMBNAIL_IMAGE_LENGTH,
    ExifInterface.TAG_THUMBNAIL_IMAGE_WIDTH
  );

  private final Map<String, String> values = new LinkedHashMap<>();

  /**
   * Reads every tag the platform knows from the source; a source without EXIF gives no tags.
   */
  public static Exify read(Uri source) {
    Exify exify = new Exify();
    if (source != null) {
      try (InputStream stream = Decoder.getInputStream(source)) {
        ExifInterface exif = new ExifInterface(stream);
        for (String tag : allTagNames()) {
          String value = exif.getAttribute(tag);
          if (value != null && !OWN_TAGS.contains(tag)) {
            exify.values.put(tag, value);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return exify;
  }

  /**
   * The names of ExifInterface's public TAG_ constants.
   */
  private static List<String> allTagNames() {
    List<String> names = new java.util.ArrayList<>();
    for (Field field : ExifInterface.class.getFields()) {
      if (field.getName().startsWith("TAG_") && field.getType() == String.class) {
        try {
          names.add((String) field.get(null));
        } catch (IllegalAccessException ignored) {
          // Public constants are readable.
        }
      }
    }
    return names;
  }

  public void set(TAG tag, String value) {
    values.put(tag.name, value);
  }

  /**
   * Writes the tags into the JPEG at outputPath.
   */
  public void writeTo(String outputPath) throws IOException {
    ExifInterface exif = new ExifInterface(outputPath);
    for (Map.Entry<String, String> entry : values.entrySet()) {
      exif.setAttribute(entry.getKey(), entry.getValue());
    }
    exif.saveAttributes();
  }
}
