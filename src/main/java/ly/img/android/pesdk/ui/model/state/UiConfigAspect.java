/*
 * Holds the crop tool's UI configuration: a list of aspect items and a ForceCrop mode that sets
 * when the crop tool is forced open. The constructor fills the defaults: a reset item, free crop,
 * square, then three landscape/portrait toggle pairs. The setters return this so calls can be
 * chained. Parceling writes the list and then the mode's ordinal, and the Parcel constructor reads
 * them back in that order.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.CropAspectItem;
import ly.img.android.pesdk.ui.panels.item.CropResetItem;
import ly.img.android.pesdk.ui.panels.item.ToggleAspectItem;
import ly.img.android.pesdk.ui.transform.R;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigAspect extends Settings<UiConfigAspect.Event> implements Parcelable {

    private DataSourceIdItemList<CropAspectItem> aspectList;
    /**
     * Defaults to SHOW_TOOL_WHEN_CROP_UNMATCHED unless it is set, or restored from a Parcel.
     */
    private ForceCrop forceCropMode = ForceCrop.SHOW_TOOL_WHEN_CROP_UNMATCHED;

    public UiConfigAspect() {
        super(Event.class);

        aspectList = new DataSourceIdItemList<>();
        // The reset item is added first, so it heads the default list ahead of every aspect
        // choice.
        aspectList.add(new CropResetItem());
        aspectList.add(new CropAspectItem(
                "imgly_crop_free",
                R.string.pesdk_transform_button_freeCrop,
                ImageSource.create(R.drawable.imgly_icon_custom_crop)
        ));
        aspectList.add(new CropAspectItem(
                "imgly_crop_1_1",
                R.string.pesdk_transform_button_squareCrop
        ));
        // Each ToggleAspectItem pairs an aspect with its rotated counterpart, for example 16:9
        // with 9:16, and takes a single slot in the list.
        aspectList.add(new ToggleAspectItem(
                new CropAspectItem("imgly_crop_16_9"),
                new CropAspectItem("imgly_crop_9_16")
        ));
        aspectList.add(new ToggleAspectItem(
                new CropAspectItem("imgly_crop_4_3"),
                new CropAspectItem("imgly_crop_3_4")
        ));
        aspectList.add(new ToggleAspectItem(
                new CropAspectItem("imgly_crop_3_2"),
                new CropAspectItem("imgly_crop_2_3")
        ));
    }

    /**
     * Clears the list and then appends each given list in order. For example, [A, B] and [C] give
     * A, B, C. Passing no lists leaves the list empty. A call with exactly one ArrayList goes to
     * the non-varargs overload below instead, because Java prefers fixed-arity methods.
     */
    public UiConfigAspect setAspectList(ArrayList<CropAspectItem>... aspectLists) {
        aspectList.clear();
        for (ArrayList<CropAspectItem> overlayList : aspectLists) {
            aspectList.addAll(overlayList);
        }
        return this;
    }

    public void setForceCropMode(ForceCrop mode) {
        this.forceCropMode = mode;
    }

    public ForceCrop getForceCropMode() {
        return forceCropMode;
    }

    public UiConfigAspect setAspectList(ArrayList<CropAspectItem> aspectList) {
        // The list's contents are replaced through set, and the same list object is kept.
        this.aspectList.set(aspectList);
        return this;
    }

    public UiConfigAspect setAspectList(CropAspectItem... aspectList) {
        this.aspectList.set(Arrays.asList(aspectList));
        return this;
    }

    public DataSourceIdItemList<CropAspectItem> getAspectList() {
        return aspectList;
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
        dest.writeList(this.aspectList);
        // The enum is stored by ordinal, so adding or reordering ForceCrop constants changes what
        // previously parceled values mean.
        dest.writeInt(this.forceCropMode.ordinal());
    }

    protected UiConfigAspect(Parcel in) {
        super(in);
        this.aspectList = DataSourceIdItemList.createTypedDataSourceIdItemList(in,
                CropAspectItem.class.getClassLoader());
        int tmpForceCropMode = in.readInt();
        // An ordinal outside the range of values() throws ArrayIndexOutOfBoundsException here.
        this.forceCropMode = ForceCrop.values()[tmpForceCropMode];
    }

    public static final Parcelable.Creator<UiConfigAspect> CREATOR =
            new Parcelable.Creator<UiConfigAspect>() {
                @Override
                public UiConfigAspect createFromParcel(Parcel source) {
                    return new UiConfigAspect(source);
                }

                @Override
                public UiConfigAspect[] newArray(int size) {
                    return new UiConfigAspect[size];
                }
            };

    enum Event {
        CONFIG_DIRTY
    }

    /**
     * Describes when the crop tool is shown to force a crop that matches the configured aspects.
     */
    public enum ForceCrop {
        /**
         * Never show the crop tool to force a crop.
         */
        SHOW_TOOL_NEVER,
        /**
         * The default: show the crop tool only if the current crop doesn't match a configured aspect.
         */
        SHOW_TOOL_WHEN_CROP_UNMATCHED,
        /**
         * Always show the crop tool to force a crop.
         */
        SHOW_TOOL_ALWAYS;
    }
}
