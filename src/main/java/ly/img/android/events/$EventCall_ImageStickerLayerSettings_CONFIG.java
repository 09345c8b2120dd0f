/*
 * Registers the handler for "ImageStickerLayerSettings.CONFIG" during class initialization.
 * Dispatch takes the dispatcher's read lock, then calls the dispatcher's own event method once per
 * entry, starting at index 0 and stopping at the first null, and releases the lock in a finally
 * block.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings.CONFIG" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings_CONFIG implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.CONFIG", new $EventCall_ImageStickerLayerSettings_CONFIG());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    // If the lock is refused, the method returns before touching any entry.
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings_CONFIG(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  @Override
  public void callInMainThread(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      // index starts at 0 and is advanced after each get, so no entry is visited twice within one
      // dispatch.
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_CONFIG_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  /**
   * Implemented by the dispatcher, which receives each entry as subject.
   */
  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings_CONFIG(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_CONFIG_MAIN_TREAD(T subject);
  }
}
