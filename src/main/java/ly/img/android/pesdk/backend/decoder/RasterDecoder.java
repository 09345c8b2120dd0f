package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

public abstract class RasterDecoder extends Decoder {
  public RasterDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  public RasterDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Override
  public Bitmap getBitmap(int boundsWidth, int boundsHeight, boolean fitIntoBounds, DrawableState state) {
    return decodeAsBitmap(null, calculateSampleSize(boundsWidth, boundsHeight, fitIntoBounds));
  }

  @Override
  public Bitmap getBitmap(RectF bounds, RectF subRegion) {
    MultiRect imageSlice = calculateImageSlice(bounds, subRegion);
    Bitmap bitmap = decodeAsBitmap(imageSlice, calculateSampleSize(bounds.width(), bounds.height(), true));
    // The slice comes from MultiRect.obtain and is recycled right after decoding, so
    // decodeAsBitmap must not keep a reference to it.
    imageSlice.recycle();
    return bitmap;
  }

  @Override
  public Bitmap getBitmap(MultiRect slice, int sampleSize) {
    return decodeAsBitmap(slice, sampleSize);
  }

  protected MultiRect calculateImageSlice(RectF bounds, RectF subRegion) {
    float sample = calculateExactSample(bounds.width(), bounds.height(), true);
    getSize();
    MultiRect imageSubRegion = MultiRect.obtain(subRegion);
    // Moves the sub-region to the bounds origin, then scales it by the exact sample from screen
    // units into image pixels.
    imageSubRegion.offset(-bounds.left, -bounds.top);
    imageSubRegion.scaleSize(sample);
    return imageSubRegion;
  }

  private int calculateSampleSize(float boundsWidth, float boundsHeight, boolean fitIntoBounds) {
    // Rounds the exact sample down, to at least 1, then caps it at one eighth of each image side,
    // but never below 1. For a 4000×3000 image into 1000×1000 (fit): exact 4, caps 500 and 375,
    // result 4.
    int exactSample = (int) Math.max(
      1d,
      Math.floor(
        calculateExactSample(boundsWidth, boundsHeight, fitIntoBounds))

    );
    ImageSize imageSize = getSize();
    return Math.max(1, Math.min(
      imageSize.height / 8,
      Math.min(
        imageSize.width / 8,
        exactSample
      )
    ));
  }

  protected float calculateExactSample(float boundsWidth, float boundsHeight, boolean fitIntoBounds) {
    ImageSize imageSize = getSize();

    // An unknown or empty image size means no downscaling.
    if (imageSize.width < 1 || imageSize.height < 1) {
      return 1;
    }

    float boundRatio = boundsWidth / boundsHeight;
    float imageRatio = (float) imageSize.width / (float) imageSize.height;

    float sampleSize;
    // When fitting, the side that overflows the bounds more decides. When filling, the side that
    // overflows less decides. For 4000×3000 into 1000×1000: fit uses the width (4), fill uses the
    // height (3).
    if ((fitIntoBounds && imageRatio > boundRatio) || (!fitIntoBounds && imageRatio < boundRatio)) {
      sampleSize = (float) imageSize.width / boundsWidth;
    } else {
      sampleSize = (float) imageSize.height / boundsHeight;
    }
    return sampleSize;
  }


  @Override
  public boolean isVector() {
    return false;
  }

  /**
   * Returns an already scaled image or a slice of the image or a combination of both.
   * So <code>(slice = null, sampleSize = 1)</code> will give you a complete image
   * in it default bound
   *
   * @param slice      is the part of the image slice
   * @param sampleSize is the factor to the next smaller image compared to default size.
   * @return the "slice" of the image
   */
  public abstract Bitmap decodeAsBitmap(MultiRect slice, int sampleSize);

}
