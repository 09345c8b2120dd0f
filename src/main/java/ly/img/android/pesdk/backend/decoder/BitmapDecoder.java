package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;

/**
 * Decodes the raster formats the platform reads (JPEG, PNG, WEBP, BMP, HEIC, a GIF's first frame)
 * through BitmapFactory and BitmapRegionDecoder. Sizes and slices are in shown pixels, that is
 * with the EXIF rotation applied.
 */
public class BitmapDecoder extends RasterDecoder {
  public BitmapDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  public BitmapDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Override
  protected ImageSize decodeSize() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    try (InputStream stream = getInputStream(getUri())) {
      BitmapFactory.decodeStream(stream, null, options);
    } catch (IOException e) {
      return ImageSize.ZERO;
    }
    // Data that is no image leaves the size at -1.
    if (options.outWidth <= 0 || options.outHeight <= 0) {
      return ImageSize.ZERO;
    }
    return new ImageSize(options.outWidth, options.outHeight, getRotation());
  }

  @SuppressWarnings("deprecation")
  @Override
  public Bitmap decodeAsBitmap(MultiRect slice, int sampleSize) {
    ImageSize size = getSize();
    if (size.isZero()) {
      return null;
    }
    int rotation = size.getRotation();
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inSampleSize = Math.max(1, sampleSize);
    Bitmap bitmap;
    try (InputStream stream = getInputStream(getUri())) {
      if (slice == null) {
        bitmap = BitmapFactory.decodeStream(stream, null, options);
      } else {
        // Shown pixels back to stored pixels: turn back about the shown centre, then move that
        // centre onto the stored one.
        Matrix toStored = new Matrix();
        toStored.setRotate(-rotation, size.width / 2f, size.height / 2f);
        toStored.postTranslate((size.realWidth - size.width) / 2f, (size.realHeight - size.height) / 2f);
        RectF stored = new RectF(slice);
        toStored.mapRect(stored);
        Rect region = new Rect();
        stored.round(region);
        if (!region.intersect(0, 0, size.realWidth, size.realHeight)) {
          return null;
        }
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(stream, false);
        try {
          bitmap = decoder.decodeRegion(region, options);
        } finally {
          decoder.recycle();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
    if (bitmap == null || rotation == 0) {
      return bitmap;
    }
    Matrix toShown = new Matrix();
    toShown.setRotate(rotation);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), toShown, true);
  }

  @Override
  public Drawable getDrawable() {
    return new BitmapDrawable(getResources(), decodeAsBitmap(null, 1));
  }
}
