/*
 * Describes a font from one of three sources, a path in the app's assets, a local file or a URI,
 * and turns it into a Typeface on demand. A URI that points into assets becomes an assets path at
 * construction; other non-local URIs are copied to a file by cacheExternalAsset, after which the
 * file is used. getTypeface prefers the assets path, then the file, and falls back to the default
 * typeface. A lock guards the fontUri and fontFile pair while they are checked, swapped or
 * parceled.
 */
package ly.img.android.pesdk.backend.model.config;

import android.content.ContentResolver;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.TypefaceLoader;
import ly.img.android.pesdk.utils.UriHelper;

/**
 * Font assets are a special form of asset.
 */
public class FontAsset extends AbstractAsset {

    /**
     * Built-in instance that skips loading and returns the platform default typeface.
     */
    public static FontAsset SYSTEM_FONT = new FontAsset("DEFAULT", "") {
        @Override
        public Typeface getTypeface() {
            return Typeface.DEFAULT;
        }
    };

    public static String currentPreviewText;

    public static final Parcelable.Creator<FontAsset> CREATOR = new Parcelable.Creator<FontAsset>() {
        @Override
        public FontAsset createFromParcel(Parcel source) {
            return new FontAsset(source);
        }

        @Override
        public FontAsset[] newArray(int size) {
            return new FontAsset[size];
        }
    };
    private final String fontAssetsPath;
    private float xOffset = 0;
    private float fontScale = 1;
    /**
     * Set directly for file fonts, or later by cacheExternalAsset or getTypeface once a URI
     * resolves to a file.
     */
    private File fontFile;
    private Uri fontUri;
    protected boolean isDirty;

    /**
     * Reentrant, since cacheExternalAsset calls isLocalAsset while already holding it.
     */
    private Lock lock = new ReentrantLock();

    protected FontAsset(Parcel in) {
        super(in);
        fontAssetsPath = in.readString();
        fontFile = (File) in.readSerializable();
        fontUri = in.readParcelable(Uri.class.getClassLoader());
        isDirty = in.readByte() != 0;
        xOffset = in.readFloat();
        fontScale = in.readFloat();
    }


    public FontAsset(String id, File file) {
        super(id);
        fontUri = null;
        fontFile = file;
        fontAssetsPath = null;
    }


    public FontAsset(String id, String fontAssetsPath) {
        super(id);

        fontUri = null;
        fontFile = null;
        this.fontAssetsPath = fontAssetsPath;
    }

    public FontAsset(String id, Uri fontUri) {
        super(id);
        // Asset-resource URIs are stored as an assets path so they load the same way as with the
        // string constructor.
        if (fontUri != null && UriHelper.isAssetResource(fontUri)) {
            this.fontUri = null;
            fontFile = null;

            fontAssetsPath = UriHelper.getAssetResourcePath(fontUri);
        } else {
            this.fontUri = fontUri;
            fontFile = null;

            fontAssetsPath = null;
        }
    }


    /**
     * Use this method to inject font metrics
     *
     * @param xOffset the horizontal offset in % from the left of the height value.
     * @param fontScale the scale of the font in %.
     * @return this instance
     */
    public FontAsset setMatrics(float xOffset, float fontScale) {
        this.xOffset = xOffset;
        this.fontScale = fontScale;
        return this;
    }

    public float getFontScale() {
        return fontScale;
    }

    public float getXOffset() {
        return xOffset;
    }

    public boolean isLocalAsset() {
        lock.lock();
        try {
            // A null URI counts as local, which covers assets-path and file fonts.
            return fontUri == null || UriHelper.isFileResource(fontUri);
        } finally {
            lock.unlock();
        }
    }

    public boolean cacheExternalAsset() {
        // Copies a remote font to a file and clears the URI, so later calls see a local asset and
        // return false. Returns true only when a copy was made. The check is made again under the
        // lock, so a call that waited for another one's copy makes none.
        if (fontUri != null && !isLocalAsset()) {
            lock.lock();
            try {
                if (fontUri == null || isLocalAsset()) return false;
                fontFile = UriHelper.copyAsFile(fontUri);
                fontUri = null;
            } finally {
                lock.unlock();
            }
            return true;
        }
        return false;
    }

    public Typeface getTypeface() {
        // Snapshot of the URI taken before caching may clear the field.
        final Uri fontUri = this.fontUri;

        if (!isLocalAsset()) {
            // On the UI thread a copy task is handed to the worker under a per-instance sequence
            // name and the default typeface is returned for now; once the task has run, later
            // calls see a local asset.
            if (ThreadUtils.thisIsUiThread()) {
                Log.e("ImgLySdk", "Please call FontAsset cacheExternalAsset() before you use external asset in main thread.");
                ThreadUtils.getWorker().addTask(new ThreadUtils.SequencedThreadRunnable("font_loader" + System.identityHashCode(this)) {
                    @Override
                    public void run() {
                        Log.e("ImgLySdk", "Preload FontAsset");
                        FontAsset.this.cacheExternalAsset();
                    }
                });
                return Typeface.DEFAULT;
            }
            // Off the UI thread the copy runs synchronously before loading.
            cacheExternalAsset();
        } else if (fontUri != null && ContentResolver.SCHEME_FILE.equals(fontUri.getScheme())) {
            String path = fontUri.getPath();
            if (path != null) {
                // A file-scheme URI is loaded through its path as a file.
                fontFile = new File(path);
            }
        }

        Typeface typeface = null;

        // The assets path wins over a file when both are set.
        if (fontAssetsPath != null) {
            typeface = TypefaceLoader.getTypeface(fontAssetsPath);
        } else if (fontFile != null) {
            typeface = TypefaceLoader.getTypeface(fontFile);
        }

        // Missing or unloadable fonts fall back to the default typeface and log the id.
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
            Log.e("IMGLY", "Font loading error for asset with id: " + getId());
        }


        return typeface;
    }


    public String getIdentifier() {
        return getId();
    }

    @Override
    public final Class<? extends AbstractAsset> getConfigType() {
        return FontAsset.class;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.fontAssetsPath);

        // fontFile and fontUri are written under the lock so a concurrent cache cannot leave a
        // file and a URI from different states.
        lock.lock();
        try {
            dest.writeSerializable(this.fontFile);
            dest.writeParcelable(this.fontUri, flags);
        } finally {
            lock.unlock();
        }

        // Field order here must match the reads in the parcel constructor.
        dest.writeByte(isDirty ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.xOffset);
        dest.writeFloat(this.fontScale);
    }

}
