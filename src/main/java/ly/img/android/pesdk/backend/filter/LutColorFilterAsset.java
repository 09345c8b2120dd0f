/*
 * Holds the lookup table's image source together with its tile grid layout and tile size, and
 * turns the intensity slider on. The drawing side reads the tile counts and textureSize to locate
 * a colour's tile in the bitmap from getLutBitmap.
 */
package ly.img.android.pesdk.backend.filter;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.decoder.ImageSource;

/**
 * A filter that grades the image through a lookup table image: a grid of horizontalTileCount x
 * verticalTileCount tiles, each textureSize pixels wide, one tile per blue step.
 */
public class LutColorFilterAsset extends FilterAsset {

    public static final Parcelable.Creator<LutColorFilterAsset> CREATOR = new Parcelable.Creator<LutColorFilterAsset>() {
        @Override
        public LutColorFilterAsset createFromParcel(Parcel source) {
            return new LutColorFilterAsset(source);
        }

        @Override
        public LutColorFilterAsset[] newArray(int size) {
            return new LutColorFilterAsset[size];
        }
    };

    private final ImageSource lutSource;
    private final int horizontalTileCount;
    private final int verticalTileCount;
    private final int textureSize;

    public LutColorFilterAsset(String id, ImageSource lutSource, int horizontalTileCount, int verticalTileCount, int textureSize) {
        super(id);
        this.lutSource = lutSource;
        this.horizontalTileCount = horizontalTileCount;
        this.verticalTileCount = verticalTileCount;
        this.textureSize = textureSize;
    }

    public Bitmap getLutBitmap() {
        // Goes back to the ImageSource on every call.
        return lutSource.getBitmap();
    }

    /**
     * With 8 tiles across and a textureSize of 64, for example, the table image is 512 pixels
     * wide.
     */
    public int getHorizontalTileCount() {
        return horizontalTileCount;
    }

    public int getVerticalTileCount() {
        return verticalTileCount;
    }

    public int getTextureSize() {
        return textureSize;
    }

    @Override
    public boolean hasIntensityConfig() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The source goes first after the base fields, then the three ints; the parcel constructor
        // reads them in this same order.
        dest.writeParcelable(lutSource, flags);
        dest.writeInt(horizontalTileCount);
        dest.writeInt(verticalTileCount);
        dest.writeInt(textureSize);
    }

    protected LutColorFilterAsset(Parcel in) {
        super(in);
        // The ImageSource class loader is passed so the framework can rebuild the source's own
        // class.
        lutSource = in.readParcelable(ImageSource.class.getClassLoader());
        horizontalTileCount = in.readInt();
        verticalTileCount = in.readInt();
        textureSize = in.readInt();
    }
}
