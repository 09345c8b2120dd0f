package ly.img.android.pesdk.ui.panels.item;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.viewholder.ColorViewHolder;

/**
 * Datasource color item to use with a color pipette
 */
public class ColorPipetteItem extends ColorItem {
    public static final Parcelable.Creator<ColorPipetteItem> CREATOR = new Parcelable.Creator<ColorPipetteItem>() {
        @Override
        public ColorPipetteItem createFromParcel(Parcel source) {
            return new ColorPipetteItem(source);
        }

        @Override
        public ColorPipetteItem[] newArray(int size) {
            return new ColorPipetteItem[size];
        }
    };
    /**
     * -1 means no stored position, and the position is not parceled. A restored item starts
     * without one.
     */
    private float pipettePositionX = -1;
    private float pipettePositionY = -1;
    /**
     * Field initializers run after super(...), so this holds the ColorPickerAsset passed to the
     * superclass constructor.
     */
    private ColorPickerAsset data = (ColorPickerAsset) super.getData();

    /**
     * @param resId a names and icon resource id
     */
    public ColorPipetteItem(int resId) {
        super(resId, new ColorPickerAsset(Color.TRANSPARENT));
    }

    public ColorPipetteItem(String name) {
        super(name, new ColorPickerAsset(Color.TRANSPARENT));
    }

    /**
     * The last x position of the pipette circle
     * for usage we recommended to use {@link #getPipettePositionX()} in combination with
     * {@link #hasLastPipettePosition()} to do things different if there is no stored position
     *
     * @return the last x position of the pipette circle on screen
     * @see #getPipettePositionY()
     * @see #hasLastPipettePosition()
     */
    public float getPipettePositionX() {
        return pipettePositionX;
    }

    /**
     * The last y position of the pipette circle
     * for usage we recommended to use {@link #getPipettePositionY()} along with
     * {@link #hasLastPipettePosition()} to do things different if there is no stored position
     *
     * @return the last y position of the pipette circle on screen
     * @see #getPipettePositionX()
     * @see #hasLastPipettePosition()
     */
    public float getPipettePositionY() {
        return pipettePositionY;
    }

    /**
     * Whether a pipette position has been stored
     *
     * @return true, if <code> {@link #getPipettePositionX()} > 0 && {@link #getPipettePositionY()} > 0 </code>
     */
    public boolean hasLastPipettePosition() {
        // Zero counts as unset too, so a pipette at x or y equal to 0 reports no last position.
        return pipettePositionX > 0 && pipettePositionY > 0;
    }

    public void setPipettePositionX(float x) {
        this.pipettePositionX = x;
    }

    public void setPipettePositionY(float y) {
        this.pipettePositionY = y;
    }

    @Override
    public int getLayout() {
        return R.layout.imgly_list_item_color_pipette;
    }

    @Override
    public boolean hasStaticThumbnail() {
        return false;
    }

    /**
     * A bitmap of 1 by 1 pixel in the current color
     *
     * @return The bitmap used to show a colored rect as static thumbnail
     */
    @Override
    public Bitmap getThumbnailBitmap() {
        // The thumbnail is rebuilt from the current color on each call. Nothing is cached.
        return getThumbnailBitmap(1);
    }

    /**
     * A bitmap of 1 by 1 pixel in the current color, the size is ignored
     *
     * @return The bitmap used to show a colored rect as static thumbnail
     */
    @Override
    public Bitmap getThumbnailBitmap(int size) {
        int color = data.getColor();
        // Width and height are both 1, so only the first array entry becomes the pixel.
        return Bitmap.createBitmap(new int[]{color, color}, 1, 1, Bitmap.Config.ARGB_8888);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ColorPipetteItem) {
            ColorPipetteItem ci = (ColorPipetteItem) o;
            // Equality and hashCode depend only on the color asset, which setColor mutates. Do not
            // keep these items in hash-based collections across color changes.
            return data.equals(ci.data);
        } else {
            return false;
        }
    }

    @Override
    public ColorAsset getData() {
        return data;
    }

    /**
     * Sets the color of this item
     *
     * @param value the color new color of that item
     */
    public void setColor(int value) {
        // Changes the asset in place, so anything else holding the object from getData() sees the
        // new color.
        data.setColor(value);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public Class<? extends DataSourceListAdapter.DataSourceViewHolder> getViewHolderClass() {
        return ColorViewHolder.class;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The pipette position is not written, so it is lost on parceling.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    public static class ColorPickerAsset extends ColorAsset {
        public static final Parcelable.Creator<ColorPickerAsset> CREATOR = new Parcelable.Creator<ColorPickerAsset>() {
            @Override
            public ColorPickerAsset createFromParcel(Parcel source) {
                return new ColorPickerAsset(source);
            }

            @Override
            public ColorPickerAsset[] newArray(int size) {
                return new ColorPickerAsset[size];
            }
        };
        private int color;

        protected ColorPickerAsset(int color) {
            super(color);
        }

        @Override
        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            // Equal only if the superclass state matches and the picked color matches.
            if (!super.equals(o)) {
                return false;
            }

            ColorPickerAsset that = (ColorPickerAsset) o;

            return color == that.color;

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(color);
        }

        protected ColorPickerAsset(Parcel in) {
            super(in);
            color = in.readInt();
        }
    }

    protected ColorPipetteItem(Parcel in) {
        super(in);
    }
}
