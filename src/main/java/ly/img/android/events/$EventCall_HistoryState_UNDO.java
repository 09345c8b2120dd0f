/*
 * Registers a handler for "HistoryState.UNDO" that visits the dispatcher's entries in index order
 * under a read lock and gives each one to the dispatcher's own event method. Nothing is returned;
 * the event reaches listeners only through those calls.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "HistoryState.UNDO" event to its listeners.
 */
public class $EventCall_HistoryState_UNDO implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("HistoryState.UNDO", new $EventCall_HistoryState_UNDO());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_HistoryState_UNDO(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  @Override
  public void callInMainThread(EventSetInterface dispatcher) {
    // Returns quietly when the read lock is refused, so the caller cannot tell a skipped dispatch
    // from one with no entries.
    if (!dispatcher.readLock()) return;
    try {
      // index is incremented after each get, so entries are read at 0, 1, 2 and onward until one
      // comes back null.
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((MainThread) dispatcher).$callEvent_HistoryState_UNDO_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_HistoryState_UNDO(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_HistoryState_UNDO_MAIN_TREAD(T subject);
  }
}
