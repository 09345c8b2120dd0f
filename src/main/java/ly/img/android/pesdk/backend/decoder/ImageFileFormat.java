package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.net.Uri;

/**
 * The file format of an image, as read from its signature or resource name, and the decoder
 * that reads it.
 */
public enum ImageFileFormat {
  JPEG,
  PNG,
  WEBP,
  GIF,
  BMP,
  HEIC,
  XML_DRAWABLE,
  UNSUPPORTED;

  /**
   * True when the GIF library is on the class path, so a GIF can be shown animated.
   */
  public static final boolean hasGifDecoder = isClassPresent("pl.droidsonroids.gif.GifDrawable");

  private static boolean isClassPresent(String name) {
    try {
      Class.forName(name, false, ImageFileFormat.class.getClassLoader());
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }

  public Decoder getDecoder(Resources resources, int resourceId) {
    switch (this) {
      case XML_DRAWABLE:
        return new XmlDrawableDecoder(resources, resourceId);
      case UNSUPPORTED:
        return new NullDecoder(resources, resourceId);
      default:
        return new BitmapDecoder(resources, resourceId);
    }
  }

  public Decoder getDecoder(Resources resources, Uri uri) {
    switch (this) {
      case XML_DRAWABLE:
        return new XmlDrawableDecoder(resources, uri);
      case UNSUPPORTED:
        return new NullDecoder(resources, uri);
      default:
        return new BitmapDecoder(resources, uri);
    }
  }
}
