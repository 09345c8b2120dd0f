package ly.img.android.pesdk.backend.model;

/**
 * Delivers one event to every listener held by an event set, either on the calling thread or
 * through the set's main-thread callbacks. Each {@code $EventCall_*} class registers one instance
 * under its event name.
 */
public interface EventCall {
    void call(EventSetInterface invoc);

    void callInMainThread(EventSetInterface invoc);
}
