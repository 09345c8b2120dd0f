/*
 * Holds the adjustment tool's UI configuration: an ordered list of adjustment options and a list
 * of quick options, both filled with defaults by the public constructor. The getters return the
 * live list objects. The setters never replace those objects; they pass new contents to the
 * existing list's set method. Parceling writes the Settings state, then optionList, then
 * quickOptionList, and the Parcel constructor reads them back in that same order. hasChanges and
 * hasNonDefaults always return false, so nothing in this class is reported as modified.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.adjustment.R;
import ly.img.android.pesdk.ui.panels.AdjustmentToolPanel;
import ly.img.android.pesdk.ui.panels.item.AdjustOption;
import ly.img.android.pesdk.ui.panels.item.HistoryOption;
import ly.img.android.pesdk.ui.panels.item.OptionItem;
import ly.img.android.pesdk.ui.panels.item.SpaceFillItem;
import ly.img.android.pesdk.utils.DataSourceArrayList;

public class UiConfigAdjustment extends Settings<UiConfigAdjustment.Event> implements Parcelable {

    /**
     * Adjustment options in display order. The same instance is kept for the object's lifetime
     * except when it is rebuilt from a Parcel.
     */
    private DataSourceArrayList<AdjustOption> optionList;
    /**
     * Quick options hold OptionItem, so a non-adjust item such as SpaceFillItem can sit next to
     * HistoryOption entries.
     */
    private DataSourceArrayList<OptionItem> quickOptionList;

    public UiConfigAdjustment() {
        super(Event.class);

        // List order is the order of the adds below. The first AdjustOption argument is the
        // panel's option id, not the list position, so moving an entry keeps its id tied to its
        // own label and icon.
        optionList = new DataSourceArrayList<>();
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_RESET,
                R.string.pesdk_adjustments_button_reset,
                ImageSource.create(R.drawable.imgly_icon_reset)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_BRIGHTNESS,
                R.string.pesdk_adjustments_button_brightnessTool,
                ImageSource.create(R.drawable.imgly_icon_option_brightness)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_CONTRAST,
                R.string.pesdk_adjustments_button_contrastTool,
                ImageSource.create(R.drawable.imgly_icon_option_contrast)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_SATURATION,
                R.string.pesdk_adjustments_button_saturationTool,
                ImageSource.create(R.drawable.imgly_icon_option_saturation)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_CLARITY,
                R.string.pesdk_adjustments_button_clarityTool,
                ImageSource.create(R.drawable.imgly_icon_option_clarity)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_SHADOW,
                R.string.pesdk_adjustments_button_shadowTool,
                ImageSource.create(R.drawable.imgly_icon_option_shadow)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_HIGHLIGHT,
                R.string.pesdk_adjustments_button_highlightTool,
                ImageSource.create(R.drawable.imgly_icon_option_highlight)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_EXPOSURE,
                R.string.pesdk_adjustments_button_exposureTool,
                ImageSource.create(R.drawable.imgly_icon_option_exposure)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_GAMMA,
                R.string.pesdk_adjustments_button_gammaTool,
                ImageSource.create(R.drawable.imgly_icon_option_gamma)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_BLACKS,
                R.string.pesdk_adjustments_button_blacksTool,
                ImageSource.create(R.drawable.imgly_icon_option_blacks)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_WHITES,
                R.string.pesdk_adjustments_button_whitesTool,
                ImageSource.create(R.drawable.imgly_icon_option_whites)
        ));
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_TEMPERATURE,
                R.string.pesdk_adjustments_button_temperatureTool,
                ImageSource.create(R.drawable.imgly_icon_option_tempature)
        ));
        // The sharpness entry is last, so a default list has thirteen entries, starting with
        // reset.
        optionList.add(new AdjustOption(
                AdjustmentToolPanel.OPTION_SHARPNESS,
                R.string.pesdk_adjustments_button_sharpnessTool,
                ImageSource.create(R.drawable.imgly_icon_option_sharpness)
        ));

        // Default quick options are a SpaceFillItem, then undo and redo as HistoryOptions, both
        // created with false.
        quickOptionList = new DataSourceArrayList<>();
        // The argument of 1 is passed on to SpaceFillItem as given.
        quickOptionList.add(new SpaceFillItem(1));
        // Undo and redo use the panel's OPTION_UNDO and OPTION_REDO ids, so the panel can tell
        // them apart from the adjust options by id.
        quickOptionList.add(new HistoryOption(AdjustmentToolPanel.OPTION_UNDO, R.drawable.imgly_icon_undo, false));
        quickOptionList.add(new HistoryOption(AdjustmentToolPanel.OPTION_REDO, R.drawable.imgly_icon_redo, false));
    }

    public DataSourceArrayList<OptionItem> getQuickOptionList() {
        return quickOptionList;
    }

    /**
     * This passes the contents to the existing list's set method, so a list reference taken
     * earlier from getQuickOptionList still refers to the live list.
     */
    public void setQuickOptionList(ArrayList<OptionItem> quickOptionList) {
        this.quickOptionList.set(quickOptionList);
    }

    public void setQuickOptionList(OptionItem... quickOptions) {
        // The varargs array is wrapped with Arrays.asList. With no arguments, an empty list is
        // passed to set.
        this.quickOptionList.set(Arrays.asList(quickOptions));
    }

    public DataSourceArrayList<AdjustOption> getOptionList() {
        return optionList;
    }

    /**
     * Same in-place pattern as the quick-option setters: the field keeps its object and only the
     * contents passed to set change.
     */
    public void setOptionList(ArrayList<AdjustOption> optionList) {
        this.optionList.set(optionList);
    }

    public void setOptionList(AdjustOption... optionList) {
        this.optionList.set(Arrays.asList(optionList));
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
        // The write order is the contract with the Parcel constructor: superclass state, then
        // optionList, then quickOptionList. Changing it here without changing the constructor
        // would read the lists into the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeList(this.optionList);
        dest.writeList(this.quickOptionList);
    }

    protected UiConfigAdjustment(Parcel in) {
        super(in);
        // Each list is rebuilt with its item type's class loader, so the parceled items can be
        // resolved when the list is created again.
        this.optionList = DataSourceArrayList.createTypedDataSourceArrayList(in,
                AdjustOption.class.getClassLoader());
        this.quickOptionList = DataSourceArrayList.createTypedDataSourceArrayList(in,
                OptionItem.class.getClassLoader());
    }

    /**
     * Android requires this static CREATOR to rebuild the object from a Parcel. It delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UiConfigAdjustment> CREATOR =
            new Parcelable.Creator<UiConfigAdjustment>() {
                @Override
                public UiConfigAdjustment createFromParcel(Parcel source) {
                    return new UiConfigAdjustment(source);
                }

                @Override
                public UiConfigAdjustment[] newArray(int size) {
                    return new UiConfigAdjustment[size];
                }
            };

    /**
     * This is the event type handed to Settings through Event.class. Its only constant is
     * CONFIG_DIRTY.
     */
    enum Event {
        CONFIG_DIRTY
    }
}
