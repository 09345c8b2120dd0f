package ly.img.android.pesdk.backend.model.state.layer;

import android.graphics.ColorMatrix;
import android.os.Parcel;

import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * The base of the layers placed as a sprite on the image (image stickers, texts, text designs):
 * a position, rotation and size, a flip, and a colour matrix that tints or inks it.
 */
public abstract class SpriteLayerSettings extends LayerListSettings.LayerSettings {

    public SpriteLayerSettings() {
        super();
    }

    protected SpriteLayerSettings(Parcel in) {
        super(in);
    }

    public abstract boolean isHorizontalFlipped();

    public abstract int getTintColor();

    public abstract int getInkColor();

    public abstract void setStickerTint(int color);

    public abstract void setStickerInk(int color);

    public abstract SpriteLayerSettings flipVertical();

    public abstract SpriteLayerSettings flipHorizontal();

    /** Normalized x position of the centre. */
    public abstract double getStickerX();

    /** Normalized y position of the centre. */
    public abstract double getStickerY();

    public abstract float getStickerRotation();

    public abstract SpriteLayerSettings setStickerRotation(float stickerRotation);

    public abstract SpriteLayerSettings setPosition(double stickerX, double stickerY, float stickerAngle, double stickerSize);

    /** Null removes the colour filter. */
    public abstract SpriteLayerSettings setColorMatrix(ColorMatrix filter);

    public abstract ColorMatrix getColorMatrix();
}
