/*
 * Registers the handler for "ImageStickerLayerSettings.FLIP_HORIZONTAL" when the class is
 * initialized. Both dispatch methods hold the dispatcher's read lock while they pass each entry,
 * from index 0 up to the first null, to the dispatcher's own method for this event, then release
 * the lock in a finally block.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings.FLIP_HORIZONTAL" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.FLIP_HORIZONTAL", new $EventCall_ImageStickerLayerSettings_FLIP_HORIZONTAL());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    // If a listener throws, the loop stops at that entry and later entries are skipped, but the
    // finally block still releases the lock.
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings_FLIP_HORIZONTAL(instance);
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
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_FLIP_HORIZONTAL_MAIN_TREAD(
            instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings_FLIP_HORIZONTAL(T subject);
  }

  /**
   * callInMainThread casts the dispatcher to this interface, so the dispatcher must implement it
   * for that path to work.
   */
  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_FLIP_HORIZONTAL_MAIN_TREAD(T subject);
  }
}
