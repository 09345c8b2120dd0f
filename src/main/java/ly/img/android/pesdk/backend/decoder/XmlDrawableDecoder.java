/*
 * Renders a drawable resource named by an android.resource uri into ARGB_8888 bitmaps for the
 * Decoder API. Each getBitmap variant works out an output bitmap size and the rectangle the whole
 * drawable is stretched over, then hands both to draw, which loads a fresh drawable for every
 * call. Sizes come from the drawable's intrinsic size through getSize.
 */
package ly.img.android.pesdk.backend.decoder;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * Draws an XML drawable resource (shape, vector, selector) at any size. Its size is the
 * drawable's intrinsic size.
 */
public class XmlDrawableDecoder extends Decoder {
  public XmlDrawableDecoder(Resources resources, int resourceId) {
    super(resources, resourceId);
  }

  public XmlDrawableDecoder(Resources resources, Uri uri) {
    super(resources, uri);
  }

  @Override
  public Drawable getDrawable() {
    // The uri is android.resource://package/type/name.
    Uri uri = getUri();
    // The last path segment is the resource name, the first segment its type and the authority its
    // package; if nothing matches, getIdentifier gives 0 and getDrawable throws
    // Resources.NotFoundException.
    int id = getResources().getIdentifier(uri.getLastPathSegment(), uri.getPathSegments().get(0), uri.getAuthority());
    return getResources().getDrawable(id, ImageSource.defaultThemeContext.getTheme());
  }

  @Override
  protected ImageSize decodeSize() {
    Drawable drawable = getDrawable();
    // Drawables without an intrinsic size report -1, which is clamped to 0 here.
    return new ImageSize(Math.max(drawable.getIntrinsicWidth(), 0), Math.max(drawable.getIntrinsicHeight(), 0));
  }

  @Override
  public boolean isVector() {
    return true;
  }

  /**
   * Draws the drawable over drawBounds into a bitmap of width × height.
   */
  private Bitmap draw(int width, int height, RectF drawBounds, DrawableState state) {
    // Bitmap.createBitmap throws for a side below 1, so an empty request returns null instead.
    if (width < 1 || height < 1) {
      return null;
    }
    Drawable drawable = getDrawable();
    if (state != null) {
      drawable.setState(state.stateList);
    }
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // These bounds may reach past the bitmap; the canvas clips the rest, which is how the
    // sub-region and slice variants cut out part of the drawable.
    drawable.setBounds(Math.round(drawBounds.left), Math.round(drawBounds.top), Math.round(drawBounds.right), Math.round(drawBounds.bottom));
    drawable.draw(new Canvas(bitmap));
    return bitmap;
  }

  @Override
  public Bitmap getBitmap(int boundsWidth, int boundsHeight, boolean fitIntoBounds, DrawableState state) {
    ImageSize size = getSize();
    if (size.isZero()) {
      return draw(boundsWidth, boundsHeight, new RectF(0, 0, boundsWidth, boundsHeight), state);
    }
    // Example: intrinsic 100x50 and bounds 300x300 give scaleX 3 and scaleY 6; fitting picks 3 for
    // 300x150, filling picks 6 for 600x300, which is larger than the bounds and is not cropped.
    float scaleX = boundsWidth / (float) size.width;
    float scaleY = boundsHeight / (float) size.height;
    float scale = fitIntoBounds ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
    int width = Math.round(size.width * scale);
    int height = Math.round(size.height * scale);
    return draw(width, height, new RectF(0, 0, width, height), state);
  }

  @Override
  public Bitmap getBitmap(RectF bounds, RectF subRegion) {
    RectF drawBounds = new RectF(bounds);
    // Example: bounds (0,0,1000,500) and subRegion (200,100,400,300) give drawBounds
    // (-200,-100,800,400) and a 200x200 bitmap.
    drawBounds.offset(-subRegion.left, -subRegion.top);
    return draw(Math.round(subRegion.width()), Math.round(subRegion.height()), drawBounds, null);
  }

  @Override
  public Bitmap getBitmap(MultiRect slice, int sampleSize) {
    ImageSize size = getSize();
    // A sampleSize below 1 counts as 1; the float divisor keeps fractions. Example: size 400x400,
    // slice at (100,100) sized 200x200, sample 2 give drawBounds (-50,-50,150,150) and a 100x100
    // bitmap.
    float sample = Math.max(1, sampleSize);
    RectF drawBounds = new RectF(-slice.left / sample, -slice.top / sample,
      (size.width - slice.left) / sample, (size.height - slice.top) / sample);
    return draw(Math.round(slice.width() / sample), Math.round(slice.height() / sample), drawBounds, null);
  }
}
