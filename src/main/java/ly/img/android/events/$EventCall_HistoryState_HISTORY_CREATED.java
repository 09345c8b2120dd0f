/*
 * Registers one shared handler under the key "HistoryState.HISTORY_CREATED" and forwards that
 * event to each object the dispatcher holds. Both dispatch paths lock the dispatcher for reading,
 * walk its entries from index 0, and hand each entry to a method the dispatcher itself must
 * implement.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "HistoryState.HISTORY_CREATED" event to its listeners.
 */
public class $EventCall_HistoryState_HISTORY_CREATED implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("HistoryState.HISTORY_CREATED", new $EventCall_HistoryState_HISTORY_CREATED());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    // A refused lock skips dispatch entirely, so no entry is visited.
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      // A null entry ends the walk. With entries at 0 and 1, get(2) returns null, so exactly two
      // calls are made.
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_HistoryState_HISTORY_CREATED(instance);
      }
    } finally {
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
        ((MainThread) dispatcher).$callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_HistoryState_HISTORY_CREATED(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_HistoryState_HISTORY_CREATED_MAIN_TREAD(T subject);
  }
}
