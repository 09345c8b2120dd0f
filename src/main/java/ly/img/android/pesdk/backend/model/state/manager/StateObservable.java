/*
 * Base for state and settings models that keep a weak link to the holder they are bound to, carry
 * a product tag through parceling, and pass on property-change events. A holder binds a model
 * through one of the two onBind overloads. Each one checks the product tag, stores the weak
 * reference and runs onCreate. Binding to a StateHandler also registers the model as its event
 * listener, and unBind undoes that. dispatchEvent sends a property id to the bound StateHandler
 * first and then to the callbacks added here. Lookups of other models go through the bound holder
 * and throw StateUnbindedException when none is bound.
 */
package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;

import ly.img.android.Feature;
import ly.img.android.IMGLYProduct;
import ly.img.android.pesdk.utils.CallSet;
import ly.img.android.utils.ParcelGuard;

public abstract class StateObservable<EventEnum extends Enum<?>> {

  /**
   * Sends one property id to every listener in the set, calling onStateChangeEvent on each in
   * turn.
   */
  private static final class EventCallSet extends CallSet<EventListenerInterface> {
    public void notifyPropertyChanged(String propertyId) {
      for (EventListenerInterface stateListener : this) {
        stateListener.onStateChangeEvent(propertyId);
      }
    }
  }

  /**
   * Weak, so the model does not keep its holder alive; once the holder is collected, get returns
   * null and the model behaves as unbound, the same as the initial empty reference.
   */
  private WeakReference<SettingsHolderInterface> settingsHolderWeakReference = new WeakReference<>(null);
  /**
   * Set to true only when the model is bound to a plain SettingsHolderInterface rather than a
   * StateHandler.
   */
  protected boolean isConfigObject = false;
  private EventCallSet eventCallSet = new EventCallSet();
  /**
   * UNKNOWN means no product has been fixed yet, so the next onBind takes whatever the holder
   * reports.
   */
  private IMGLYProduct product = IMGLYProduct.UNKNOWN;

  public StateObservable() {
  }

  /**
   * A null parcel reads nothing and leaves product as UNKNOWN; otherwise the guard and then the
   * product are read in the same order writeToParcel writes them.
   */
  protected StateObservable(Parcel in) {
    if (in != null) {
      ParcelGuard.startReadOf(getClass(), in);
      product = (IMGLYProduct) in.readSerializable();
    }
  }

  @Deprecated
  public StateObservable(Class<? extends Enum> EventClass) {
  }

  public void writeToParcel(Parcel dest, int flags) {
    ParcelGuard.startWriteOf(getClass(), dest);
    dest.writeSerializable(product);
  }

  /**
   * The base model is never frozen, so the frozen checks in addCallback, removeCallback and
   * dispatchEvent only matter where an override returns true.
   */
  public boolean isFrozen() {
    return false;
  }

  /**
   * Only a StateHandler holder had this model registered as a listener, so only that case
   * unregisters; the reference is cleared whatever the holder was.
   */
  protected void unBind() {
    SettingsHolderInterface oldHolderInterface = settingsHolderWeakReference.get();
    if (oldHolderInterface instanceof StateHandler) {
      StateHandler stateHandler = (StateHandler) oldHolderInterface;
      stateHandler.unregisterSettingsEventListener(this);
    }
    settingsHolderWeakReference = new WeakReference<>(null);
  }

  /**
   * Example: a model parceled with product A and bound to a handler reporting B throws "Mixed
   * Settings, found A Settings in B config"; with UNKNOWN it simply takes B. onCreate runs after
   * the holder is stored but before the listener is registered.
   */
  protected void onBind(StateHandler stateHandler) {
    IMGLYProduct oldProduct = product;
    product = stateHandler.getProduct();
    if (oldProduct != IMGLYProduct.UNKNOWN && product != oldProduct) {
      throw new IllegalArgumentException("Mixed Settings, found " + oldProduct + " Settings in " + product + " config");
    }
    settingsHolderWeakReference = new WeakReference<SettingsHolderInterface>(stateHandler);

    onCreate();

    stateHandler.registerSettingsEventListener(this);
  }

  protected void onBind(SettingsHolderInterface settingsList) {
    IMGLYProduct oldProduct = product;
    product = settingsList.getProduct();
    if (oldProduct != IMGLYProduct.UNKNOWN && product != oldProduct) {
      throw new IllegalArgumentException("Mixed Settings, found " + oldProduct + " Settings in " + product + " config");
    }
    // No listener registration happens on this path, so a config-list model receives no handler
    // events.
    isConfigObject = true;
    settingsHolderWeakReference = new WeakReference<SettingsHolderInterface>(settingsList);

    onCreate();
  }

  protected void onCreate() {

  }

  /**
   * Frozen models ignore new callbacks and log a warning, while removeCallback throws for them
   * instead.
   */
  public synchronized void addCallback(EventListenerInterface eventListener) {
    if (isFrozen()) {
      Log.w("Settings", getClass().getName() + " Object is frozen and can not have an callback");
      return;
    }
    eventCallSet.add(eventListener);
  }

  public synchronized void removeCallback(EventListenerInterface eventListener) {
    if (isFrozen()) {
      throw new RuntimeException(getClass().getName() + " is frozen and can not have an callback");
    }
    eventCallSet.remove(eventListener);
  }

  /**
   * Nothing is sent unless a StateHandler is bound; with one, the handler gets the event first and
   * this model's own callbacks second.
   */
  protected void dispatchEvent(String propertyId) {
    if (isFrozen()) {
      return;
    }
    StateHandler handler = getSettingsHandler();
    if (handler != null) {
      handler.dispatchEvent(propertyId);
      eventCallSet.notifyPropertyChanged(propertyId);
    }
  }

  protected final boolean hasFeature(Feature feature) {
    return getProduct().hasFeature(feature);
  }

  /**
   * A product fixed by parceling or binding takes precedence; otherwise the current holder is
   * asked.
   */
  public final IMGLYProduct getProduct() {
    if (product != IMGLYProduct.UNKNOWN) {
      return product;
    }
    return getSettingsHolder().getProduct();
  }

  /**
   * Null when unbound or when the holder is not a StateHandler.
   */
  protected StateHandler getSettingsHandler() {
    SettingsHolderInterface settingsHolderInterface = getSettingsHolder();
    return settingsHolderInterface instanceof StateHandler ? (StateHandler) settingsHolderInterface : null;
  }

  protected boolean hasStateHandler() {
    return getSettingsHolder() instanceof StateHandler;
  }

  protected SettingsHolderInterface getSettingsHolder() {
    return settingsHolderWeakReference.get();
  }

  /**
   * Returns the state model of the wanted class.
   *
   * @param StateClass the model of the wanted state class
   */
  @SuppressWarnings("unchecked")
  public <StateClass extends StateObservable<?>> StateClass getStateModel(Class<StateClass> StateClass)
      throws StateUnbindedException {
    // Resolution order: no holder throws; a StateHandler resolves any class; other holders resolve
    // Settings subclasses through getSettingsModel; a SettingsList resolves the rest; anything
    // left gets a new instance from the public no-arg constructor, with reflection failures
    // rethrown unchecked.
    SettingsHolderInterface settingsHolder = this.settingsHolderWeakReference.get();
    if (settingsHolder == null) {
      throw new StateUnbindedException();
    } else if (settingsHolder instanceof StateHandler) {
      return ((StateHandler) settingsHolder).getStateModel(StateClass);
    } else if (Settings.class.isAssignableFrom(StateClass)) {
      return (StateClass) settingsHolder.getSettingsModel((Class<? extends Settings<?>>) (Class<?>) StateClass);
    } else if (settingsHolder instanceof SettingsList) {
      return ((SettingsList) settingsHolder).getStateModel(StateClass);
    }

    try {
      return StateClass.newInstance();
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Lookup by class name works only through a StateHandler; any other holder, or none at all,
   * throws.
   */
  public StateObservable<?> getStateModel(String StateClass) throws StateUnbindedException {
    final SettingsHolderInterface settingsHolder = settingsHolderWeakReference.get();
    if (settingsHolder instanceof StateHandler) {
      return ((StateHandler) settingsHolder).getStateModel(StateClass);
    } else {
      throw new StateUnbindedException();
    }
  }

  /**
   * No holder throws; a holder that is not a StateHandler always answers false.
   */
  protected boolean hasModelNonDefaultValue(String className) throws StateUnbindedException {
    final SettingsHolderInterface settingsHolder = settingsHolderWeakReference.get();
    if (settingsHolder == null) {
      throw new StateUnbindedException();
    } else if (settingsHolder instanceof StateHandler) {
      return ((StateHandler) settingsHolder).hasModelNonDefaultValues(className);
    } else {
      return false;
    }
  }

  protected boolean hasModelNonDefaultValue(Class<? extends Settings<?>> saveableClass) throws StateUnbindedException {
    final SettingsHolderInterface settingsHolder = settingsHolderWeakReference.get();
    if (settingsHolder == null) {
      throw new StateUnbindedException();
    } else if (settingsHolder instanceof StateHandler) {
      return ((StateHandler) settingsHolder).hasModelNonDefaultValues(saveableClass);
    } else {
      return false;
    }
  }

  /**
   * Follows the Parcelable contract, where zero declares no special contents such as file
   * descriptors.
   */
  public int describeContents() {
    return 0;
  }

  /**
   * Thrown by the lookup methods when no holder is bound or, for lookup by name, when the holder
   * is not a StateHandler.
   */
  public static class StateUnbindedException extends RuntimeException {
    StateUnbindedException() {
      super("This stateClass model must be attach to a StateHandler before you can call this action");
    }
  }
}
