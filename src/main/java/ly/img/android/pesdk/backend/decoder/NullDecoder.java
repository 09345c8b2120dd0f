/*
 * A decoder that yields no image data. ImageSource builds one, with resource id 0, for its NONE
 * source type. Every bitmap request returns null, getDrawable returns null, decodeSize reports
 * ImageSize.ZERO and isVector is false, so callers must handle null results.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

public class NullDecoder extends Decoder {
  public NullDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  public NullDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  /**
   * Null for any bounds, fit flag or state; ImageSource.getBitmap passes this null straight
   * through.
   */
  @Override
  public Bitmap getBitmap(int boundsWidth, int boundsHeight, boolean fitIntoBounds, DrawableState state) {
    return null;
  }

  @Override
  public Bitmap getBitmap(RectF bounds, RectF subRegion) {
    return null;
  }

  @Override
  public Bitmap getBitmap(MultiRect slice, int sampleSize) {
    return null;
  }

  @Override
  public boolean isVector() {
    return false;
  }

  /**
   * A 0 x 0 size, which is what makes ImageSource.isSupportedImage false when its size comes from
   * this decoder.
   */
  @Override
  protected ImageSize decodeSize() {
    return ImageSize.ZERO;
  }

  @Override
  public Drawable getDrawable() {
    return null;
  }
}
