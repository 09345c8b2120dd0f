/*
 * Records a bitmap's dimensions, total pixel byte count and pixel config when created through the
 * static factory. The bitmap's pixels are not kept, and getBitmap returns null for any
 * destination.
 */
package ly.img.android.pesdk.backend.decoder;

import android.graphics.Bitmap;
import android.os.MemoryFile;

import ly.img.android.pesdk.backend.model.ImageSize;

/**
 * Holds the size, byte count and config of a bitmap.
 */
public class MemoryFileBitmap {

  private final ImageSize size;
  private final int bitmapBytes;
  private final Bitmap.Config bitmapConfig;
  private MemoryFile file = null;

  private MemoryFileBitmap(Bitmap bitmap) {
    size = new ImageSize(bitmap.getWidth(), bitmap.getHeight());
    // Row bytes can include padding, so this is the full buffer size: a 100-wide ARGB_8888 bitmap
    // has 400 row bytes, and 50 rows give 20000.
    bitmapBytes = bitmap.getHeight() * bitmap.getRowBytes();
    bitmapConfig = bitmap.getConfig();
  }

  public static MemoryFileBitmap create(Bitmap bitmap) {
    return new MemoryFileBitmap(bitmap);
  }

  public ImageSize getSize() {
    return size;
  }

  public Bitmap.Config getBitmapConfig() {
    return bitmapConfig;
  }

  public Bitmap getBitmap(Bitmap destinationBitmap) {
    return null;
  }
}
