package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

/**
 * This class contains every method you need as overall item. So you don't need to implement all the DataItem
 * interface requirements to build your custom items.
 */
public abstract class AbstractSpecialItem extends AbstractItem {

    /**
     * The empty name is fixed. Nothing is parceled, so there is no name to restore.
     */
    public AbstractSpecialItem() {
        super("", null);
    }

    /**
     * Reads nothing from the parcel, matching writeToParcel below, which writes nothing.
     */
    public AbstractSpecialItem(Parcel in) {
        super("", null);
    }

    /**
     * Writes no fields. Subclasses that add state must write it and read it back in the same
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
