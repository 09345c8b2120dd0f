package ly.img.android.pesdk.backend.decoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.ImageSize;
import ly.img.android.pesdk.backend.model.chunk.MultiRect;
import ly.img.android.pesdk.backend.model.constant.DrawableState;
import ly.img.android.pesdk.backend.model.constant.FileSignature;
import ly.img.android.pesdk.utils.BitmapFactoryUtils;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.UriHelper;

/**
 * The ImageSource allows to access a resource in different ways.<br/>
 * It allows to access an image by passing an uri or a resource id<br/>
 * To get information about the image like size or image file format you can use the Decoder instance of this class
 */
public class ImageSource implements Parcelable {

  private static final String imageSourceFileCacheTaskId = "imageSourceFileCache";
  private static final String imageSourceInfoPreCacheTaskId = "imageSourceInfoPreCache";
  /**
   * Starts as the app context and is replaced by setTheme. Decoders take their Resources when they
   * are created, so a theme set later only reaches sources whose decoder has not been built yet.
   */
  public static Context defaultThemeContext = PESDK.getAppContext();
  private static boolean hasMoreThenOneCore = ThreadUtils.CPU_CORE_COUNT > 1;
  /**
   * Simple Parcelable Creator
   */
  public static final Parcelable.Creator<ImageSource> CREATOR = new Parcelable.Creator<ImageSource>() {
    @Override
    public ImageSource createFromParcel(Parcel source) {
      return new ImageSource(source);
    }

    @Override
    public ImageSource[] newArray(int size) {
      return new ImageSource[size];
    }
  };
  /**
   * The source type is fixed at construction. stateSourceList and stateList are set only for
   * STATE_SET. stateList[i] always holds stateSourceList[i].drawableState, in the same order.
   */
  private final SOURCE_TYPE sourceType;
  private final StateSource[] stateSourceList;
  private final DrawableState[] stateList;
  private ImageFileFormat imageFormat;
  private Decoder decoder;
  /**
   * Lazily filled caches: null, -1 and a null Boolean mean "not read yet". They are written to the
   * parcel, so a restored instance can answer without building a decoder.
   */
  private ImageSize imageSize = null;
  private int rotation = -1;
  private int resourceId = 0;
  private Uri uri = null;
  private Drawable drawable;
  private Boolean isVector = null;
  private Boolean isStaticBitmap = null;

  /**
   * Set a default them context that all images were taken from theme resource
   *
   * @param defaultThemeRes the resource id from a theme
   */
  public static void setTheme(int defaultThemeRes) {
    defaultThemeContext = new ContextThemeWrapper(PESDK.getAppContext(), defaultThemeRes);
  }


  /**
   * constructor for the {@link SOURCE_TYPE#RESOURCE} type
   *
   * @param resourceId the resource id
   */
  private ImageSource(int resourceId) {

    // Resource id 0 becomes NONE. That type gets a NullDecoder with zero size and an empty
    // transparent drawable.
    sourceType = (resourceId == 0) ? SOURCE_TYPE.NONE : SOURCE_TYPE.RESOURCE;
    stateSourceList = null;
    stateList = null;
    this.resourceId = resourceId;

    runInfoPreCache();
  }

  /**
   * constructor for the {@link SOURCE_TYPE#URI} type
   *
   * @param uri the uri
   */
  private ImageSource(Uri uri) {
    sourceType = SOURCE_TYPE.URI;
    stateSourceList = null;
    stateList = null;
    this.uri = uri;

    runInfoPreCache();
  }

  /**
   * private constructor for the {@link Parcelable} implementation
   *
   * @param in the source
   */
  protected ImageSource(Parcel in) {
    // Fields are read in exactly the order writeToParcel writes them. -1 stands for a null type,
    // and any other value is an ordinal index into SOURCE_TYPE.values().
    int tmpSourceType = in.readInt();
    sourceType = tmpSourceType == -1 ? null : SOURCE_TYPE.values()[tmpSourceType];
    uri = in.readParcelable(Uri.class.getClassLoader());
    resourceId = in.readInt();
    imageSize = in.readParcelable(ImageSize.class.getClassLoader());
    imageFormat = (ImageFileFormat) in.readSerializable();
    rotation = in.readInt();
    int isVectorResult = in.readInt();
    // Tri-state encoding shared with writeToParcel: 2 is null (unknown), 1 is true, 0 is false.
    isVector = isVectorResult == 2 ? null : isVectorResult == 1;
    int isStaticBitmap = in.readInt();
    this.isStaticBitmap = isStaticBitmap == 2 ? null : isStaticBitmap == 1;
    // The decoder and drawable are not parceled; they are rebuilt lazily. stateList is rebuilt
    // from the sources so the two arrays stay aligned.
    Parcelable[] parceledSources = in.readParcelableArray(StateSource.class.getClassLoader());
    if (parceledSources != null) {
      stateSourceList = new StateSource[parceledSources.length];
      stateList = new DrawableState[parceledSources.length];
      for (int i = 0; i < parceledSources.length; i++) {
        stateSourceList[i] = (StateSource) parceledSources[i];
        stateList[i] = stateSourceList[i].drawableState;
      }
    } else {
      stateSourceList = null;
      stateList = null;
    }
  }

  /**
   * constructor for the {@link SOURCE_TYPE#STATE_SET} type
   *
   * @param stateSources the sets
   */
  private ImageSource(StateSource... stateSources) {
    // stateSources must not be null, and getDecoder reads element 0, so at least one state source
    // is needed before decoding.
    sourceType = SOURCE_TYPE.STATE_SET;
    stateSourceList = stateSources;
    stateList = new DrawableState[stateSources.length];
    for (int i = 0; i < stateSources.length; i++) {
      stateList[i] = stateSources[i].drawableState;
    }
  }

  /**
   * Fixes the Exif rotation of the image by deleting the Exif rotation tag
   */
  public void fixExifRotation() {
    getDecoder().fixExifRotation();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ImageSource that = (ImageSource) o;

    // Equality and hashCode use only resourceId and uri. Source type, states and caches are
    // ignored, so sources with id 0 and no uri compare equal whatever their states.
    if (resourceId != that.resourceId) {
      return false;
    }
    return uri != null ? uri.equals(that.uri) : that.uri == null;

  }

  @Override
  public int hashCode() {
    int result = resourceId;
    // Uses the same two fields as equals, so equal instances hash alike.
    result = 31 * result + (uri != null ? uri.hashCode() : 0);
    return result;
  }

  /**
   * Build a {@link ImageSource} from a base64 string
   *
   * @param base64 the base64 string
   * @return valid instance of a {@link ImageSource}
   */
  public static ImageSource createFromBase64String(String base64) {
    return new ImageSource(UriHelper.createFromBase64String(base64));
  }

  /**
   * Build a {@link ImageSource} from a {@link File}
   *
   * @param file the valid file
   * @return valid instance of a {@link ImageSource}
   */
  public static ImageSource create(File file) {
    return new ImageSource(Uri.fromFile(file));
  }

  /**
   * Build a {@link ImageSource} from a resource id
   *
   * @param resourceId the valid resource id
   * @return valid instance of a {@link ImageSource}
   */
  public static ImageSource create(int resourceId) {
    return new ImageSource(resourceId);
  }

  /**
   * Build a {@link ImageSource} from state sources
   *
   * @param stateSources the state sources
   * @return valid instance of a {@link ImageSource}
   */
  public static ImageSource create(StateSource... stateSources) {
    return new ImageSource(stateSources);
  }

  /**
   * Build a {@link ImageSource} from a {@link Uri}
   *
   * @param uri the valid {@link Uri}
   * @return valid instance of a {@link ImageSource}
   */
  public static ImageSource create(Uri uri) {
    return new ImageSource(uri);
  }


  private void runInfoPreCache() {

  }


  /**
   * Get the resource id from the given resource
   * <p>
   * The method will throw a {@link ImageSource.NonStaticResourceException}
   * if this instance is not from type {@link SOURCE_TYPE#RESOURCE}
   * <p>
   * Please check first with {@link #hasResourceId()} if this instance has a resourceId
   *
   * @return the resourceId
   */
  public int getResourceId() {
    // NONE and STATE_SET sources also throw here, not only URI sources.
    if (!hasResourceId()) {
      throw new ImageSource.NonStaticResourceException();
    }

    return resourceId;
  }

  /**
   * Return true if the instance has a static resource id. ( {@link #sourceType} is {@link SOURCE_TYPE#RESOURCE} )
   *
   * @return true if the is a static resourceId ({@link SOURCE_TYPE#RESOURCE} )
   */
  public boolean hasResourceId() {
    return sourceType == SOURCE_TYPE.RESOURCE;
  }

  /**
   * Get the size of the image
   *
   * @return the image size
   */
  public ImageSize getSize() {
    // Decoded once and kept. It is also written to the parcel.
    if (imageSize == null) {
      imageSize = getDecoder().getSize();
    }
    return imageSize;
  }

  /**
   * Returns the Orientation state in degrees
   * 0, 90, 180, 270
   *
   * @return rotation
   */
  public int getRotation() {
    // -1 marks "not read yet". The decoder's value (0, 90, 180 or 270) is cached after the first
    // call.
    if (rotation == -1) {
      rotation = getDecoder().getRotation();
    }
    return rotation;
  }

  /**
   * Returns the decoder for this source, created on first use
   *
   * @return the decoder
   */
  protected Decoder getDecoder() {
    // Built once and cached. recycle() does not clear it. The file format chooses the decoder
    // class, and a state set decodes its first state source.
    if (decoder == null) {
      switch (sourceType) {
        case RESOURCE:
          decoder = getImageFormat().getDecoder(getResources(), resourceId);
          break;
        case URI:
          decoder = getImageFormat().getDecoder(getResources(), uri);
          break;
        case STATE_SET:
          decoder = getImageFormat().getDecoder(getResources(), stateSourceList[0].uri);
          break;
        case NONE:
          decoder = new NullDecoder(getResources(), 0);
      }

    }

    return decoder;
  }

  /**
   * Returns the decoder for the given state source.<br>
   * If the type of the image isn't {@link SOURCE_TYPE#STATE_SET} you will get always the same decoder back<br>
   *
   * @param state the state source
   * @return the decoder
   */
  protected Decoder getStateDecoder(StateSource state) {
    // For state sets, a new decoder is created on every call and not cached.
    switch (sourceType) {
      case STATE_SET:
        return getImageFormat().getDecoder(getResources(), state.uri);

    }
    return getDecoder();
  }

  /**
   * Encodes the image to a base64 string
   *
   * @return the base64 string or empty
   */
  public String getAsBase64() {
    // JPEG, PNG and unsupported data are copied byte for byte in 16 KiB chunks. Other formats are
    // decoded and re-encoded as PNG, where the quality argument 0 is ignored because PNG is
    // lossless.
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    try {
      switch (getImageFormat()) {
        case UNSUPPORTED:
        case JPEG:
        case PNG: {
          InputStream inputStream = Decoder.getInputStream(getDecoder().getUri());
          try {
            byte[] data = new byte[16384];
            int nRead;
            while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
              outputStream.write(data, 0, nRead);
            }
          } finally {
            inputStream.close();
          }
        }
        break;
        default: {
          Bitmap bitmap = getBitmap();
          if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
          }
        }

        break;
      }

      // NO_WRAP keeps the Base64 output on a single line without line breaks.
      String result = Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
      outputStream.close();
      return result;
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Reached after an IOException. A null bitmap also leads to an empty result, because nothing
    // was written to the stream.
    return "";
  }

  /**
   * Returns a decoder for the given state.<br>
   * If the type of the image isn't {@link SOURCE_TYPE#STATE_SET} you will get always the same decoder<br>
   * back, otherwise you will get the decoder of the first state source<br>
   *
   * @param state the given state
   * @return the decoder
   * @see DrawableState
   */
  protected Decoder getStateDecoder(DrawableState state) {
    // Sources that are not state sets ignore the state and share the cached decoder.
    if (sourceType != SOURCE_TYPE.STATE_SET) {
      return getDecoder();
    }
    DrawableState bestMatch = DrawableState.findBestMatch(state, stateList);
    if (bestMatch != null) {
      for (int i = 0; i < stateSourceList.length; i++) {
        if (bestMatch.equals(stateList[i])) {
          StateSource stateSource = stateSourceList[i];

          return getImageFormat().getDecoder(getResources(), stateSource.uri);
        }
      }
    }
    return getImageFormat().getDecoder(getResources(), stateSourceList[0].uri);

  }

  /**
   * Get all available drawable states
   *
   * @return a list with all available states
   * @see DrawableState
   * @see StateSource
   */
  public DrawableState[] getStateList() {
    // Only state-set sources carry their own state list. For the others, the decoder supplies the
    // states.
    return stateList == null ? getDecoder().getStateList() : stateList;
  }

  /**
   * Get the image file format.
   * Returns {@link ImageFileFormat#UNSUPPORTED} if the type is unknown
   *
   * @return the Image file format
   * @see ImageFileFormat
   */
  public ImageFileFormat getImageFormat() {
    // The result is cached, including UNSUPPORTED after a read error, so a failed read is not
    // retried.
    if (imageFormat == null) {
      try {
        switch (sourceType) {

          case RESOURCE:
            imageFormat = readFormat(resourceId);
            break;
          case URI:
            imageFormat = readFormat(Decoder.getInputStream(uri));
            break;
          case STATE_SET:
            imageFormat = readFormat(Decoder.getInputStream(stateSourceList[0].uri));
            break;
          case NONE:
            imageFormat = ImageFileFormat.UNSUPPORTED;
            break;

        }
      } catch (IOException loadingError) {
        loadingError.printStackTrace();
        imageFormat = ImageFileFormat.UNSUPPORTED;
      }
    }
    return imageFormat;
  }

  /**
   * check if the ImageSize is not 0 x 0
   *
   * @return true if the ImageSize is not 0 x 0
   */
  public boolean isSupportedImage() {
    return !getSize().isZero();
  }

  /**
   * Reads the first 12 bytes of the input stream and returns
   * the matching {@link ImageFileFormat}
   *
   * @param inputStream the input stream should be readable and supports mark and reset
   * @return the ImageFileFormat
   * @throws IOException if inputStream.mark or inputStream.reset is not supported
   *                     or it was a problem with reading from the inputStream
   * @see ImageFileFormat
   */
  public static ImageFileFormat readFormat(InputStream inputStream) throws IOException {
    // Wrapping guarantees mark/reset support, which the header read depends on.
    if (!(inputStream instanceof BufferedInputStream)) {
      inputStream = new BufferedInputStream(inputStream);
    }
    inputStream.mark(Integer.MAX_VALUE);
    byte[] fileHeader = new byte[12];
    inputStream.reset();
    // If the stream ends early, the unread header bytes stay zero.
    inputStream.read(fileHeader, 0, 12);
    inputStream.reset();
    // The stream is closed here, so callers must pass a stream they no longer need.
    inputStream.close();
    FileSignature signature = FileSignature.readSignature(fileHeader);
    // A header with no known signature is treated as JPEG. A known signature without a mapping
    // below returns UNSUPPORTED.
    if (signature == null) {
      return ImageFileFormat.JPEG;
    }
    switch (signature) {
      case PNG:
        return ImageFileFormat.PNG;
      case JPEG_EXIF:
      case JPEG_JFIF:
      case JPEG_UNKNOWN:
      case JPEG_RAW:
        return ImageFileFormat.JPEG;
      case GIF87a:
      case GIF89a:
        return ImageFileFormat.GIF;
      case WEBP:
        return ImageFileFormat.WEBP;
      case BMP:
        return ImageFileFormat.BMP;
      case XML:
        return ImageFileFormat.XML_DRAWABLE;
      case HEIC:
        return ImageFileFormat.HEIC;
    }

    return ImageFileFormat.UNSUPPORTED;
  }

  /**
   * Returns the {@link ImageFileFormat} of the resource by its file extension,
   * or by reading the file header if the extension is unknown
   *
   * @param resourceId the resourceId
   * @return the ImageFileFormat
   * @throws IOException if it was a problem with reading from the resource
   * @see ImageFileFormat
   */
  public static ImageFileFormat readFormat(int resourceId) throws IOException {
    try {
      Resources resources = PESDK.getAppResource();
      TypedValue value = new TypedValue();
      resources.getValue(resourceId, value, true);
      // The extension is taken after the last dot of the lower-cased resource path. A path without
      // a dot is compared as a whole.
      String fileString = value.string.toString().toLowerCase();
      String extension = fileString.substring(fileString.lastIndexOf(".") + 1).toLowerCase();
      switch (extension) {
        case "png":
          return ImageFileFormat.PNG;
        case "jpeg":
        case "jpg":
          return ImageFileFormat.JPEG;
        case "webp":
          return ImageFileFormat.WEBP;
        case "xml":
          return ImageFileFormat.XML_DRAWABLE;
        case "bmp":
          return ImageFileFormat.BMP;
        case "gif":
          return ImageFileFormat.GIF;
      }
      // Extensions not listed, HEIC among them, fall back to reading the file header. IOExceptions
      // from that read propagate to the caller.
      return readFormat(Decoder.getInputStream(Decoder.resourceToUri(getResources(), resourceId)));
    } catch (Resources.NotFoundException e) {
    }
    return ImageFileFormat.UNSUPPORTED;
  }

  /**
   * The default resources where the drawables were taken from
   * Provides the {@link #defaultThemeContext} resource
   *
   * @return the resources
   */
  public static Resources getResources() {
    // Reads defaultThemeContext on every call, so it follows the latest setTheme.
    return defaultThemeContext.getResources();
  }

  /**
   * get the Uri from the Resource id or the direct uri
   *
   * @return the Uri or null if unsupported format
   */
  public Uri getUri() {
    // STATE_SET and NONE have no single Uri and return null.
    switch (sourceType) {
      case RESOURCE:
        return Decoder.resourceToUri(getResources(), resourceId);
      case URI:
        return uri;
    }
    return null;
  }

  /**
   * Get the input stream from the file/resource
   *
   * @return the stream or null
   * @throws FileNotFoundException if the asset can't be opened
   */
  public InputStream getRawStream() throws FileNotFoundException {
    Uri uri = getUri();
    // The stream is null whenever getUri() is null. Otherwise it is buffered for callers.
    return uri != null ? new BufferedInputStream(Decoder.getInputStream(uri)) : null;
  }


  /**
   * Returns a full loaded Bitmap from the image
   *
   * @return the given bitmap (can be null on exception)
   */
  public Bitmap getBitmap() {
    Decoder decoder = getDecoder();
    ImageSize size = decoder.getSize();
    // Decodes at the decoder's full size with fitIntoBounds set to true.
    return decoder.getBitmap(size.width, size.height, true, null);
  }

  /**
   * Returns a full loaded Bitmap from the image
   *
   * @param state the given state
   * @return the given bitmap (can be null on exception)
   * @see DrawableState
   */
  public Bitmap getBitmap(DrawableState state) {
    Decoder decoder = getDecoder();
    ImageSize size = decoder.getSize();
    // Uses the main decoder, not a per-state decoder. The state is only passed on to it.
    return decoder.getBitmap(size.width, size.height, true, state);
  }

  /**
   * Returns a full loaded Bitmap from the image that will bound in a rectangle of given size.<br/>
   * Pass <code>fitIntoBounds=true</code> if you don't know.<br/>
   * The fitIntoBounds flag indicated whether the final bitmap will be larger or
   * smaller than the given bounds.<br/>
   *
   * @param boundsWidth   the horizontal target size of the given bitmap
   * @param boundsHeight  the vertical target size of the given bitmap
   * @param fitIntoBounds the bounds flag indicated whether the final bitmap will be larger or
   *                      smaller than the given bounds.
   * @return returns the full scaled image
   */
  public Bitmap getBitmap(int boundsWidth, int boundsHeight, boolean fitIntoBounds) {
    return getBitmap(boundsWidth, boundsHeight, fitIntoBounds, (DrawableState) null);
  }

  /**
   * Returns a full loaded Bitmap from the image that will bound in a rectangle of given size.<br/>
   * Pass <code>fitIntoBounds=true</code> if you don't know.<br/>
   * The fitIntoBounds flag indicated whether the resulting bitmap will be larger or
   * smaller than the given bounds.<br/>
   * The drawable state that best matches the <code>stateSet</code> will be used.
   *
   * @param boundsWidth   the horizontal target size of the given bitmap
   * @param boundsHeight  the vertical target size of the given bitmap
   * @param fitIntoBounds the bounds flag indicated whether the resulting  bitmap will be larger or
   *                      smaller than the given bounds.
   * @param stateSet      the state set
   * @return returns the full scaled image
   * @see DrawableState
   */
  public Bitmap getBitmap(int boundsWidth, int boundsHeight, boolean fitIntoBounds, int[] stateSet) {
    // Maps a raw Android state set to the best matching DrawableState.
    return getBitmap(boundsWidth, boundsHeight, fitIntoBounds, DrawableState.findBestMatch(stateSet));
  }

  /**
   * Returns a full loaded Bitmap from the image that will bound in a rectangle of given size.<br/>
   * Pass <code>fitIntoBounds=true</code> if you don't know.<br/>
   * The fitIntoBounds flag indicated whether the resulting bitmap will be larger or
   * smaller than the given bounds.<br/>
   * It will get the drawable through the state decoder for the given <code>state</code>.
   *
   * @param boundsWidth   the horizontal target size of the given bitmap
   * @param boundsHeight  the vertical target size of the given bitmap
   * @param fitIntoBounds the bounds flag indicated whether the final  bitmap will be larger or
   *                      smaller than the given bounds.
   * @param state         the given state
   * @return the full scaled and resized image
   * @see DrawableState
   */
  public Bitmap getBitmap(int boundsWidth, int boundsHeight, boolean fitIntoBounds, DrawableState state) {
    Decoder decoder = getStateDecoder(state);
    return decoder.getBitmap(boundsWidth, boundsHeight, fitIntoBounds, state);
  }

  /**
   * @return true if the image is not static and is a state set or has a stateful decoder
   */
  public boolean isStateful() {
    // Checks for a static image first, so static resources answer without creating a decoder.
    return !isStaticImage() && (sourceType == SOURCE_TYPE.STATE_SET || getDecoder().isStateful());
  }

  /**
   * Generates only the region of the entire image that matches the display size.
   *
   * @param bounds    is the whole region on the same aspect ratio like the image at screen-view
   * @param subRegion is the part of the complete screen-bound you what see.\n
   *                  The measurements (Width/Height) are in same unit as the <code>bounds</code>.\n
   *                  The coordinate system is the same.
   * @return the bitmap
   */
  public Bitmap getBitmap(RectF bounds, RectF subRegion) {
    return getDecoder().getBitmap(bounds, subRegion);
  }

  /**
   * Generates only the region of the entire image that matches the display size.
   *
   * @param bounds    is the whole region on the same aspect ratio like the image at screen-view
   * @param subRegion is the part of the complete screen-bound you what see.\n
   *                  The measurements (Width/Height) are in same unit as the <code>bounds</code>.\n
   *                  The coordinate system is the same.
   * @return the bitmap
   */
  public Bitmap getBitmap(Rect bounds, Rect subRegion) {
    return getDecoder().getBitmap(new RectF(bounds), new RectF(subRegion));
  }

  /**
   * Generates only the region of the entire image that matches the display size.
   *
   * @param bounds    is the whole region on the same aspect ratio like the image at screen-view
   * @param subRegion is the part of the complete screen-bound you what see.\n
   *                  The measurements (Width/Height) are in same unit as the <code>bounds</code>.\n
   *                  The coordinate system is the same.
   * @return the bitmap
   */
  public Bitmap getBitmap(RectF bounds, Rect subRegion) {
    return getDecoder().getBitmap(bounds, new RectF(subRegion));
  }

  /**
   * Returns a part of the image
   *
   * @param slice      a rect as a slice of the original image
   * @param sampleSize the sample size
   * @return the bitmap or null
   */
  public Bitmap getBitmap(MultiRect slice, int sampleSize) {
    return getDecoder().getBitmap(slice, sampleSize);
  }

  /**
   * Generates only the region of the entire image that matches the display size.
   *
   * @param bounds    is the whole region on the same aspect ratio like the image at screen-view
   * @param subRegion is the part of the complete screen-bound you what see.\n
   *                  The measurements (Width/Height) are in same unit as the <code>bounds</code>.\n
   *                  The coordinate system is the same.
   * @return the bitmap
   */
  public Bitmap getBitmap(Rect bounds, RectF subRegion) {
    return getDecoder().getBitmap(new RectF(bounds), subRegion);
  }

  /**
   * Log an error if this source is a static resource id and
   * the file is not an xml and
   * it is put into the drawable folder
   */
  public void logErrorIfScaledResource() {
    if (sourceType == SOURCE_TYPE.RESOURCE) {
      try {
        TypedValue typedValue = new TypedValue();
        Resources resources = getResources();
        resources.getValue(resourceId, typedValue, true);
        String path = typedValue.string.toString();
        // Warns only for raster files in density-scaled drawable folders. drawable-nodpi, raw and
        // XML drawables are not scaled.
        if (!path.contains("/drawable-nodpi") && !path.contains("/raw") && path.contains("/drawable") && !path.endsWith(".xml")) {
          Log.e("ImageSource", "Critical Warning: Please put your image resource \"" + path + "\" into the \"res/drawable-nodpi/\" folder! https://developer.android.com/guide/practices/screens_support.html#DensityConsiderations");
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * get a drawable from this
   *
   * @return the drawable
   */
  public Drawable getDrawable() {
    // Built once and cached. recycle() does not clear it.
    if (drawable == null) {
      switch (sourceType) {
        case STATE_SET:
          StateListDrawable drawable = new StateListDrawable();
          // One entry per state source, in list order. StateListDrawable uses the first entry
          // whose states match, so earlier sources win.
          for (StateSource stateSource : stateSourceList) {
            drawable.addState(
              stateSource.drawableState.stateList,
              getStateDecoder(stateSource).getDrawable());
          }
          this.drawable = drawable;
          break;
        case RESOURCE:
        case URI:
          this.drawable = getDecoder().getDrawable();
          break;
        case NONE:
          // NONE gets a drawable that draws nothing and reports itself as transparent.
          this.drawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
              // Nothing to do here
            }

            @Override
            public void setAlpha(int alpha) {
              // Nothing to do here
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
              // Nothing to do here
            }

            @Override
            public int getOpacity() {
              return PixelFormat.TRANSPARENT;
            }
          };
          break;
      }
    }
    return drawable;
  }

  /**
   * recycle this Image
   */
  public void recycle() {
    // Only the decoder is recycled. Cached size, format and drawable are kept.
    if (decoder != null) {
      decoder.recycle();
    }
  }

  /**
   * Check if the getDrawable function will return one static image
   * The image don't change
   *
   * @return true if the getDrawable function will return one static image
   */
  public boolean isStaticImage() {
    if (isStaticBitmap == null) {
      // Only RESOURCE sources can be static: not an XML drawable, and not a GIF while a GIF
      // decoder is available. URI and state-set sources are never static. The result is cached.
      isStaticBitmap = sourceType == SOURCE_TYPE.RESOURCE &&
        !BitmapFactoryUtils.checkIsXMLResource(resourceId)
        && (!ImageFileFormat.hasGifDecoder || !BitmapFactoryUtils.checkIsGifResource(
        resourceId));
    }
    return isStaticBitmap;
  }

  /**
   * Returns true if the picture can be converted to a vector image.<br/>
   *
   * @return true if the picture can be converted to a vector image.
   */
  public boolean isVector() {
    if (isVector == null) {
      isVector = getDecoder().isVector();
    }
    return isVector;
  }

  /**
   * Don't care about for now
   *
   * @return 0
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The Method converts this class into a {@link Parcelable}
   *
   * @param dest  the {@link Parcel} destination package
   * @param flags additional information to write or 0
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // This write order must match the Parcel constructor. The decoder and drawable are not
    // written.
    dest.writeInt(sourceType == null ? -1 : sourceType.ordinal());
    dest.writeParcelable(uri, flags);
    dest.writeInt(resourceId);
    dest.writeParcelable(imageSize, flags);
    dest.writeSerializable(imageFormat);
    dest.writeInt(rotation);
    dest.writeInt(isVector == null ? 2 : isVector ? 1 : 0);
    dest.writeInt(isStaticBitmap == null ? 2 : isStaticBitmap ? 1 : 0);
    dest.writeParcelableArray(stateSourceList, flags);
  }

  /**
   * Exception for an unsupported image format
   */
  public static final class UnsupportedFormatException extends RuntimeException {
    public UnsupportedFormatException() {
      super("Unsupported Format");
    }
  }

  /**
   * Exception will be thrown on using method that depend on resource id after setup with Uri
   */
  public static final class NonStaticResourceException extends RuntimeException {
    public NonStaticResourceException() {
      super("Can't get resource id from a Non-Resource-ImageFile please check hasResourceId()");
    }
  }

  /**
   * Exception for an undefined image source type
   */
  public static final class UnsupportedSourceException extends RuntimeException {
    public UnsupportedSourceException() {
      super("Unsupported Input-Source Type");
    }
  }

  /**
   * Represents the image source type
   */
  private enum SOURCE_TYPE {
    /**
     * A special Type for a state list
     */
    STATE_SET,
    /**
     * Resource file type
     */
    RESOURCE,
    /**
     * Uri file Type
     */
    URI,
    /**
     * Type for No source set
     */
    NONE,
  }
}
