package ly.img.android.pesdk.backend.model.state.manager;

/**
 * A callback added to one model ({@link StateObservable#addCallback}) that gets each event the
 * model dispatches.
 */
public interface EventListenerInterface {
    void onStateChangeEvent(String event);
}
