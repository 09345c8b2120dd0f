/*
 * Holds the overlay tool's UI configuration: the overlay items, which start empty, and the blend
 * modes offered for them, which default to nine modes. The setters replace the contents of the
 * existing lists through set, or concatenate several lists, so references returned by the getters
 * stay valid. Parceling writes the Settings state, then overlayList, then blendModeList, and the
 * Parcel constructor reads them back in that order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import ly.img.android.pesdk.backend.model.constant.BlendMode;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.overlay.R;
import ly.img.android.pesdk.ui.panels.item.BlendModeItem;
import ly.img.android.pesdk.ui.panels.item.OverlayItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigOverlay extends Settings<UiConfigOverlay.Event> implements Parcelable {

    private DataSourceIdItemList<OverlayItem> overlayList;
    private DataSourceIdItemList<BlendModeItem> blendModeList;

    public UiConfigOverlay() {
        super(Event.class);

        overlayList = new DataSourceIdItemList<>();
        // By default the blend mode list runs NORMAL, MULTIPLY, OVERLAY, SCREEN, LIGHTEN,
        // SOFT_LIGHT, HARD_LIGHT, DARKEN, COLOR_BURN. Each entry pairs a label string with its
        // BlendMode constant.
        blendModeList = new DataSourceIdItemList<>();

        blendModeList.add(
                new BlendModeItem(R.string.pesdk_overlay_button_blendModeNormal, BlendMode.NORMAL));
        blendModeList.add(new BlendModeItem(R.string.pesdk_overlay_button_blendModeMultiply,
                BlendMode.MULTIPLY));
        blendModeList.add(
                new BlendModeItem(R.string.pesdk_overlay_button_blendModeOverlay, BlendMode.OVERLAY));
        blendModeList
                .add(new BlendModeItem(R.string.pesdk_overlay_button_blendModeScreen, BlendMode.SCREEN));
        blendModeList.add(
                new BlendModeItem(R.string.pesdk_overlay_button_blendModeLighten, BlendMode.LIGHTEN));
        blendModeList
                .add(new BlendModeItem(R.string.pesdk_overlay_button_blendModeSoftLight, BlendMode.SOFT_LIGHT));
        blendModeList
                .add(new BlendModeItem(R.string.pesdk_overlay_button_blendModeHardLight, BlendMode.HARD_LIGHT));
        blendModeList
                .add(new BlendModeItem(R.string.pesdk_overlay_button_blendModeDarken, BlendMode.DARKEN));
        blendModeList.add(new BlendModeItem(R.string.pesdk_overlay_button_blendModeColorBurn,
                BlendMode.COLOR_BURN));
    }

    public void setBlendModeList(ArrayList<BlendModeItem> blendModeList) {
        // Passes the new items to the existing list's set method, and the field keeps its object.
        this.blendModeList.set(blendModeList);
    }

    public void setBlendModeList(BlendModeItem... blendModeList) {
        this.blendModeList.set(Arrays.asList(blendModeList));
    }

    public void setOverlayList(OverlayItem... overlayList) {
        this.overlayList.set(Arrays.asList(overlayList));
    }

    public void setOverlayList(ArrayList<OverlayItem> overlayList) {
        this.overlayList.set(overlayList);
    }

    /**
     * Clears the overlays and then appends each given list in order. A call with no lists leaves
     * the overlays empty.
     */
    public void setOverlayList(ArrayList<OverlayItem>... overlayLists) {
        overlayList.clear();
        // The loop variable has the same name as the field, so inside the loop this.overlayList is
        // needed to reach the field. The clear call above runs before the loop and therefore uses
        // the field.
        for (ArrayList<OverlayItem> overlayList : overlayLists) {
            this.overlayList.addAll(overlayList);
        }
    }

    public DataSourceIdItemList<OverlayItem> getOverlayList() {
        return overlayList;
    }

    public DataSourceIdItemList<BlendModeItem> getBlendModeList() {
        return blendModeList;
    }

    @Override
    public boolean hasChanges() {
        return false;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The write order must match the Parcel constructor: overlays first, then blend modes.
        dest.writeList(this.overlayList);
        dest.writeList(this.blendModeList);
    }

    protected UiConfigOverlay(Parcel in) {
        super(in);
        this.overlayList = DataSourceIdItemList.createTypedDataSourceIdItemList(in,
                OverlayItem.class.getClassLoader());
        // Blend modes are rebuilt from the Parcel and not from the constructor defaults, so a
        // restored object keeps whatever list was parceled.
        this.blendModeList = DataSourceIdItemList.createTypedDataSourceIdItemList(in,
                BlendModeItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<UiConfigOverlay> CREATOR =
            new Parcelable.Creator<UiConfigOverlay>() {
                @Override
                public UiConfigOverlay createFromParcel(Parcel source) {
                    return new UiConfigOverlay(source);
                }

                @Override
                public UiConfigOverlay[] newArray(int size) {
                    return new UiConfigOverlay[size];
                }
            };

    enum Event {
        CONFIG_DIRTY
    }
}
