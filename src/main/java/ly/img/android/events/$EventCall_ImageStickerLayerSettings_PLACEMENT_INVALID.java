/*
 * Registers the handler for "ImageStickerLayerSettings.PLACEMENT_INVALID" when the class is
 * initialized. call and callInMainThread each lock the dispatcher for reading, relay every entry
 * from index 0 until get returns null to the dispatcher's implementation of the matching nested
 * interface, and release the lock afterwards.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings.PLACEMENT_INVALID" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.PLACEMENT_INVALID", new $EventCall_ImageStickerLayerSettings_PLACEMENT_INVALID());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    // No entry is visited, and no unlock happens, when the read lock cannot be taken.
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings_PLACEMENT_INVALID(instance);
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
      // The dispatcher itself is cast to MainThread, so it must implement that interface. Each
      // entry is passed to it as subject.
      while ((instance = dispatcher.get(index++)) != null) {
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_PLACEMENT_INVALID_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings_PLACEMENT_INVALID(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_PLACEMENT_INVALID_MAIN_TREAD(T subject);
  }
}
