package ly.img.android.pesdk.backend.decoder;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;

/**
 * Reads one image, given by a resource id or an uri: its size, EXIF rotation, bitmaps and drawable.
 */
public abstract class Decoder {

  private static final String ASSET_PATH = "/android_asset/";

  private final Resources resources;
  private final Uri uri;
  private ImageSize size;
  private int rotation = -1;

  protected Decoder(Resources resources, int resourceId) {
    // Id 0 stands for no source (see NullDecoder), which has no uri.
    this(resources, resourceId == 0 ? null : resourceToUri(resources, resourceId));
  }

  protected Decoder(Resources resources, Uri uri) {
    this.resources = resources;
    this.uri = uri;
  }

  public abstract Bitmap getBitmap(int boundsWidth, int boundsHeight, boolean fitIntoBounds, DrawableState state);

  public abstract Bitmap getBitmap(RectF bounds, RectF subRegion);

  public abstract Bitmap getBitmap(MultiRect slice, int sampleSize);

  public abstract boolean isVector();

  protected abstract ImageSize decodeSize();

  public abstract Drawable getDrawable();

  /**
   * The size, with the EXIF rotation applied (see {@link ImageSize}); read once and kept.
   */
  public ImageSize getSize() {
    if (size == null) {
      size = decodeSize();
    }
    return size;
  }

  /**
   * The EXIF orientation as degrees, 0, 90, 180 or 270; 0 where there is no EXIF.
   */
  public int getRotation() {
    if (rotation == -1) {
      rotation = 0;
      if (uri != null) {
        try (InputStream stream = getInputStream(uri)) {
          switch (new ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
              rotation = 90;
              break;
            case ExifInterface.ORIENTATION_ROTATE_180:
              rotation = 180;
              break;
            case ExifInterface.ORIENTATION_ROTATE_270:
              rotation = 270;
              break;
          }
        } catch (Exception ignored) {
          // No readable EXIF: no rotation.
        }
      }
    }
    return rotation;
  }

  /**
   * Deletes the EXIF orientation tag of a file source, so the pixels count as they are stored.
   */
  public void fixExifRotation() {
    if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
      try {
        ExifInterface exif = new ExifInterface(uri.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, null);
        exif.saveAttributes();
        rotation = 0;
        size = null;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  public Uri getUri() {
    return uri;
  }

  protected Resources getResources() {
    return resources;
  }

  /**
   * A plain image has no drawable states of its own.
   */
  public DrawableState[] getStateList() {
    return new DrawableState[0];
  }

  public boolean isStateful() {
    return false;
  }

  /**
   * Frees what the decoder holds; a plain decoder holds nothing between calls.
   */
  public void recycle() {
  }

  /**
   * Opens the data behind an uri: a file, an asset (file:///android_asset/...), a resource
   * (android.resource://...) or a content uri.
   */
  public static InputStream getInputStream(Uri uri) throws FileNotFoundException {
    String path = uri.getPath();
    if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PATH)) {
      try {
        return PESDK.getAppContext().getAssets().open(path.substring(ASSET_PATH.length()));
      } catch (IOException e) {
        throw new FileNotFoundException(e.getMessage());
      }
    }
    InputStream stream = PESDK.getAppContext().getContentResolver().openInputStream(uri);
    if (stream == null) {
      throw new FileNotFoundException(uri.toString());
    }
    return stream;
  }

  /**
   * The android.resource:// uri of a resource, e.g. android.resource://package/drawable/name.
   */
  public static Uri resourceToUri(Resources resources, int resourceId) {
    return new Uri.Builder()
      .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
      .authority(resources.getResourcePackageName(resourceId))
      .appendPath(resources.getResourceTypeName(resourceId))
      .appendPath(resources.getResourceEntryName(resourceId))
      .build();
  }
}
