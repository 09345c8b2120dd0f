/*
 * Registers a handler for "ImageStickerLayerSettings.EDIT_MODE" under that key when the class is
 * initialized. Each of its two methods locks the dispatcher for reading, walks the entries in
 * index order until get yields null, and passes each entry to a method the dispatcher implements
 * from one of the nested interfaces.
 */
package ly.img.android.events;

import ly.img.android.pesdk.backend.model.EventCall;
import ly.img.android.pesdk.backend.model.EventSetInterface;
import ly.img.android.pesdk.backend.model.state.manager.ImglyEventDispatcher;

/**
 * Dispatches the "ImageStickerLayerSettings.EDIT_MODE" event to its listeners.
 */
@SuppressWarnings("unused")
public class $EventCall_ImageStickerLayerSettings_EDIT_MODE implements EventCall {
  static {
    ImglyEventDispatcher.eventInterfaces.put("ImageStickerLayerSettings.EDIT_MODE", new $EventCall_ImageStickerLayerSettings_EDIT_MODE());
  }

  @Override
  public void call(EventSetInterface dispatcher) {
    // A false result means the dispatcher refused the read lock, and the event is dropped for
    // every entry.
    if (!dispatcher.readLock()) return;
    try {
      int index = 0;
      Object instance;
      while ((instance = dispatcher.get(index++)) != null) {
        ((Synchrony) dispatcher).$callEvent_ImageStickerLayerSettings_EDIT_MODE(instance);
      }
    } finally {
      // Releases the lock even if a listener throws partway through the walk.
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
        ((MainThread) dispatcher).$callEvent_ImageStickerLayerSettings_EDIT_MODE_MAIN_TREAD(instance);
      }
    } finally {
      dispatcher.readUnlock();
    }
  }

  public interface Synchrony<T> {
    void $callEvent_ImageStickerLayerSettings_EDIT_MODE(T subject);
  }

  public interface MainThread<T> {
    void $callEvent_ImageStickerLayerSettings_EDIT_MODE_MAIN_TREAD(T subject);
  }
}
