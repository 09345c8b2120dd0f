/*
 * Connects the "HistoryState.REDO" key to a handler that relays the event to each entry of a
 * dispatcher, either through call or through callInMainThread. The two methods differ only in
 * which nested interface the dispatcher is cast to and which method receives each entry.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "HistoryState.REDO" event to its listeners.
 */
public class $EventCall_HistoryState_REDO implements EventCall {
  static {
    // Runs once, at class initialization, so the table gains this entry only after the class has
    // been loaded.
    ImglyEventDispatcher.eventInterfaces.put("HistoryState.REDO", new $EventCall_HistoryState_REDO());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_HistoryState_REDO(instance);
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
        ((MainThread) dispatcher).$callEvent_HistoryState_REDO_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_HistoryState_REDO(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_HistoryState_REDO_MAIN_TREAD(T subject);
  }
}
