/*
 * Fans the "ImageStickerLayerSettings" event out over the dispatcher's entries, with one handler
 * instance stored in the dispatcher's shared table during class initialization. call and
 * callInMainThread share the same lock, walk and unlock shape and differ only in the interface
 * used for the per-entry call.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings", new $EventCall_ImageStickerLayerSettings());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings(instance);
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
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  /**
   * The dispatcher must implement this interface for call to work, because call casts the
   * dispatcher, not the entry, to it.
   */
  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings(T subject);
  }

  /**
   * callInMainThread casts the dispatcher to this interface, so the dispatcher must implement it
   * for that path to work.
   */
  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_MAIN_TREAD(T subject);
  }
}
