/*
 * Dispatches "ImageStickerLayerSettings.COLORIZE_COLOR" by locking the dispatcher for reading,
 * passing each entry from index 0 onward to a method on the dispatcher, and unlocking in a finally
 * block. The handler instance is registered under that key when the class is initialized.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings.COLORIZE_COLOR" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings_COLORIZE_COLOR implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.COLORIZE_COLOR", new $EventCall_ImageStickerLayerSettings_COLORIZE_COLOR());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      // Entries are fetched one at a time until get returns null. With three entries the loop
      // calls get four times and invokes the listener method three times.
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings_COLORIZE_COLOR(instance);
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
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_COLORIZE_COLOR_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings_COLORIZE_COLOR(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_COLORIZE_COLOR_MAIN_TREAD(T subject);
  }
}
