/*
 * Holds the filter tool's list of selectable items, which is empty until one of the setters fills
 * it. Three setter overloads either replace the contents through set or concatenate several lists.
 * Parceling writes the list after the Settings state, and the Parcel constructor reads it back the
 * same way. hasChanges and hasNonDefaults always return false.
 */
package ly.img.android.pesdk.ui.model.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.ui.panels.item.AbstractIdItem;
import ly.img.android.pesdk.ui.utils.DataSourceIdItemList;

public class UiConfigFilter extends Settings<UiConfigFilter.Event> implements Parcelable {

    private DataSourceIdItemList<AbstractIdItem> filterList;

    public UiConfigFilter() {
        super(Event.class);

        // The list starts empty; unlike the other UI configs, no default filters are added.
        filterList = new DataSourceIdItemList<>();
    }


    public void setFilterList(AbstractIdItem... filterList) {
        this.filterList.set(Arrays.asList(filterList));
    }

    /**
     * Clears the list and appends each given list in argument order, so duplicates across lists
     * are kept. One ArrayList argument binds to the non-varargs overload instead.
     */
    public void setFilterList(
            ArrayList<AbstractIdItem>... filterLists) {
        filterList.clear();
        for (ArrayList<AbstractIdItem> overlayList : filterLists) {
            filterList.addAll(overlayList);
        }
    }

    public void setFilterList(ArrayList<AbstractIdItem> filterList) {
        this.filterList.set(filterList);
    }


    public DataSourceIdItemList<AbstractIdItem> getFilterList() {
        return filterList;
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
        // The list is the only state this class adds; the Parcel constructor reads it straight
        // after super(in).
        dest.writeList(this.filterList);
    }

    protected UiConfigFilter(Parcel in) {
        super(in);
        this.filterList = DataSourceIdItemList.createTypedDataSourceIdItemList(in,
                AbstractIdItem.class.getClassLoader());
    }

    public static final Parcelable.Creator<UiConfigFilter> CREATOR =
            new Parcelable.Creator<UiConfigFilter>() {
                @Override
                public UiConfigFilter createFromParcel(Parcel source) {
                    return new UiConfigFilter(source);
                }

                @Override
                public UiConfigFilter[] newArray(int size) {
                    return new UiConfigFilter[size];
                }
            };

    enum Event {
        CONFIG_DIRTY
    }
}
