package ly.img.android.pesdk.backend.model;

/**
 * The listeners of one accessor class, read by an {@link EventCall} from index 0 until
 * {@link #get(int)} gives null, between {@link #readLock()} and {@link #readUnlock()}.
 */
public interface EventSetInterface {
    /**
     * @return false if there is nothing to read, then no callback runs and no unlock follows.
     */
    boolean readLock();

    Object get(int index);

    void readUnlock();
}
