/*
 * Stores a single handler for "ImageStickerLayerSettings.FLIP_VERTICAL" in the dispatcher's shared
 * table at class initialization. Dispatch locks the dispatcher for reading, hands every entry up
 * to the first null to the dispatcher's matching interface method, and unlocks in a finally block.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings.FLIP_VERTICAL" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings_FLIP_VERTICAL implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.FLIP_VERTICAL", new $EventCall_ImageStickerLayerSettings_FLIP_VERTICAL());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      // With no entries, get(0) returns null at once and no listener method is called.
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings_FLIP_VERTICAL(instance);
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
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_FLIP_VERTICAL_MAIN_TREAD(
            instance);
      }
    } finally {
      // Runs whether the walk ends at a null entry or because a listener threw.
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings_FLIP_VERTICAL(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_FLIP_VERTICAL_MAIN_TREAD(T subject);
  }
}
