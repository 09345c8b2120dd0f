/*
 * Holds the content and colours of one text layer as mutable fields and copies them through a
 * Parcel, with CREATOR rebuilding instances through the Parcel constructor. The constructor and
 * writeToParcel must handle the fields in the same order. Alignment is stored by its ordinal, so
 * the order of the Paint.Align values fixes the stored form.
 */
package ly.img.android.pesdk.backend.model.config;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a text layer shows: its text, font, alignment, text colour and background colour.
 * Parcelable, so the layer's history can keep copies of it.
 */
public class TextStickerConfig implements Parcelable {
    public static final Parcelable.Creator<TextStickerConfig> CREATOR = new Parcelable.Creator<TextStickerConfig>() {
        @Override
        public TextStickerConfig createFromParcel(Parcel source) {
            return new TextStickerConfig(source);
        }

        @Override
        public TextStickerConfig[] newArray(int size) {
            return new TextStickerConfig[size];
        }
    };

    private String text;
    private FontAsset font;
    private Paint.Align align;
    private int color;
    private int backgroundColor;

    public TextStickerConfig(String text, Paint.Align align, FontAsset font, int color, int backgroundColor) {
        this.text = text;
        this.align = align;
        this.font = font;
        this.color = color;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: text, font, alignment
     * ordinal, colour, background colour. Changing one side alone shifts every later field.
     */
    protected TextStickerConfig(Parcel in) {
        text = in.readString();
        font = in.readParcelable(FontAsset.class.getClassLoader());
        // The stored int indexes Paint.Align.values(); for example, 1 becomes CENTER, because the
        // values run LEFT, CENTER, RIGHT.
        align = Paint.Align.values()[in.readInt()];
        color = in.readInt();
        backgroundColor = in.readInt();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public FontAsset getFont() {
        return font;
    }

    public void setFont(FontAsset font) {
        this.font = font;
    }

    /**
     * Needs a font to be set; with a null font this throws a NullPointerException.
     */
    public Typeface getTypeface() {
        return font.getTypeface();
    }

    /**
     * Copies a font that lies behind a remote uri to a local file; call it off the main thread.
     */
    public void loadExternalFont() {
        font.cacheExternalAsset();
    }

    public Paint.Align getAlign() {
        return align;
    }

    public void setAlign(Paint.Align align) {
        this.align = align;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        // The font writes itself as a Parcelable and is read back with FontAsset's class loader.
        dest.writeParcelable(font, flags);
        // Needs a non-null align, because ordinal() is called on it.
        dest.writeInt(align.ordinal());
        dest.writeInt(color);
        dest.writeInt(backgroundColor);
    }
}
