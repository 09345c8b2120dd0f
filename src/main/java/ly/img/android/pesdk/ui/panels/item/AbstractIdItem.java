/*
 * Base for list items identified by a string id: equality, hash and parcel data all go through
 * that id, and getData resolves it in a ConfigMap of assets. Subclasses restore the id through the
 * protected Parcel constructor, which reads fields in the order writeToParcel wrote them.
 */
package ly.img.android.pesdk.ui.panels.item;

import android.os.Parcel;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.config.AbstractAsset;
import ly.img.android.pesdk.linker.ConfigMap;

/**
 * An item with a string id, which also names the asset it stands for.
 */
public abstract class AbstractIdItem extends AbstractItem {
    /**
     * May be null; equals and hashCode both handle that case.
     */
    private final String id;

    public AbstractIdItem(String id) {
        // The cast selects the String-name super constructor, giving an item without a name.
        super((String) null);
        this.id = id;
    }

    public AbstractIdItem(String id, int nameRes) {
        super(nameRes);
        this.id = id;
    }

    public AbstractIdItem(String id, int nameRes, ImageSource thumbnailSource) {
        super(nameRes, thumbnailSource);
        this.id = id;
    }

    public AbstractIdItem(String id, String name) {
        super(name);
        this.id = id;
    }

    public AbstractIdItem(String id, String name, ImageSource thumbnailSource) {
        super(name, thumbnailSource);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * @return the asset of this item's id in the map, or null
     */
    public <DATA extends AbstractAsset> DATA getData(ConfigMap<DATA> configMap) {
        // A null map gives null instead of a lookup.
        return configMap != null ? configMap.get(id) : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Exact class check: a FilterItem and a FontItem with the same id are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Two items of one class whose ids are both null are equal.
        return id != null ? id.equals(((AbstractIdItem) o).id) : ((AbstractIdItem) o).id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in line with equals.
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields; the Parcel constructor reads it at the same position.
        dest.writeString(this.id);
    }

    protected AbstractIdItem(Parcel in) {
        super(in);
        this.id = in.readString();
    }
}
