/*
 * Holds the handler for "ImageStickerLayerSettings.COLOR_FILTER", which is placed in the
 * dispatcher's shared table when the class is initialized. Each dispatch runs under the
 * dispatcher's read lock and relays every entry the dispatcher returns to the dispatcher's own
 * implementation of one of the nested interfaces.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings.COLOR_FILTER" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings_COLOR_FILTER implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.COLOR_FILTER", new $EventCall_ImageStickerLayerSettings_COLOR_FILTER());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    // When readLock returns false, no listener sees this event and readUnlock is not called,
    // because the try block is never entered.
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings_COLOR_FILTER(instance);
      }
    } finally {
      // Reached only after a successful readLock, so each lock is paired with exactly one unlock.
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
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_COLOR_FILTER_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings_COLOR_FILTER(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_COLOR_FILTER_MAIN_TREAD(T subject);
  }
}
