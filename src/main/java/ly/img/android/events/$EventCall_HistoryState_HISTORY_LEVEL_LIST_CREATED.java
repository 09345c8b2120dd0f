/*
 * Maps the key "HistoryState.HISTORY_LEVEL_LIST_CREATED" to a single handler instance in the
 * dispatcher's shared table as soon as the class is initialized. Each dispatch locks the
 * dispatcher for reading, passes every entry it returns to the matching interface method, and
 * releases the lock afterwards.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "HistoryState.HISTORY_LEVEL_LIST_CREATED" event to its listeners.
 */
public class $EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("HistoryState.HISTORY_LEVEL_LIST_CREATED", new $EventCall_HistoryState_HISTORY_LEVEL_LIST_CREATED());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      // The cast in the loop body requires the dispatcher to implement Synchrony. Otherwise a
      // ClassCastException is thrown, and it still passes through the finally block.
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_HistoryState_HISTORY_LEVEL_LIST_CREATED(instance);
      }
    } finally {
      // Runs even when a listener throws, so a throwing listener does not leave the read lock
      // held.
      dispatcher.readUnlock();
    }
  }

  @Override
  public void callInMainThread(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((MainThread) dispatcher).$callEvent_HistoryState_HISTORY_LEVEL_LIST_CREATED_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_HistoryState_HISTORY_LEVEL_LIST_CREATED(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_HistoryState_HISTORY_LEVEL_LIST_CREATED_MAIN_TREAD(T subject);
  }
}
