package ly.img.android.pesdk.backend.model.constant;

/**
 * How a revertible value is dumped into a save state and restored from it
 * (see {@code Settings.SaveState.createDumpByStrategy}).
 */
public enum RevertStrategy {
    /** Not dumped, never reverted. */
    NONE,
    /** The reference itself is kept. */
    PRIMITIVE,
    /** A Parcel copy is kept and copied again on restore. */
    CLONE_REVERT,
    /** One history item per layer of a layer list. */
    SETTINGS_LIST_REVERT,
    /** The value's own {@code Revertible} save state. */
    REVERTIBLE_INTERFACE
}
