package ly.img.android.pesdk.backend.model.state.manager;

/**
 * A value that saves and restores its own state (RevertStrategy.REVERTIBLE_INTERFACE).
 */
public interface Revertible {
    Object createSaveState();

    void revertState(Object saveState);
}
