package ly.img.android.pesdk.backend.model.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.NotImplementedError;

import ly.img.android.pesdk.backend.model.chunk.RelativeRectFast;
import ly.img.android.pesdk.backend.model.constant.RevertStrategy;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;

/**
 * This class provides the capability to monitor its state, notify about settings state changes,
 * save and revert its state.
 */
@SuppressWarnings("unused")
public abstract class Settings<EventEnum extends Enum<?>> extends StateObservable<EventEnum> implements Cloneable,
  Parcelable {

    /**
     * This Annotation tells the Revert-System that the field can be cloned or copied.
     * A field that is annotated is used to by {@link Settings#hasChanges()}, {@link SaveState#revertTo(Settings)} and
     * by {@link SaveState#nonEquals(SaveState)}  to check or compare the current and previous states.
     *
     * @see SaveState
     * @see SaveState#revertTo(Settings)
     * @see SaveState#nonEquals(SaveState)
     * @see Settings#hasChanges()
     */
    @Target({ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface RevertibleField {

        // Decides how the field value is dumped and restored. The default PRIMITIVE stores the
        // field value by reference, unchanged.
        RevertStrategy strategy() default RevertStrategy.PRIMITIVE;

        // The field is still dumped and reverted, but nonEquals skips it, so it never makes
        // hasChanges() true on its own.
        boolean isNonHasChangesMarker() default false;

        // The field is compared by nonEquals, but revertFieldTo skips it, so a revert never writes
        // it back.
        boolean isOnlyHasChangesMarker() default false;
    }

    private String eventPrefix = getClass ().getSimpleName ();
    /**
     * Derived from the simple class name, e.g. a class named FooSettings reverts with
     * "FooSettings.STATE_REVERTED". eventPrefix must stay declared above this line, because
     * initializers run in textual order.
     */
    private String revertEvent = eventPrefix + ".STATE_REVERTED";

    public static final String STATE_REVERTED = "STATE_REVERTED";
    /**
     * The fields of this class annotated with {@link RevertibleField}, mapped to their annotation.
     */
    protected Map<Field, RevertibleField> revertibleFields = new ConcurrentHashMap<Field, RevertibleField> ();
    /**
     * Runs during field initialization, so revertibleFields must be declared above this line or it
     * is still null here.
     */
    private boolean isRevertible = searchRevertibleFields ();
    SaveState initState = null;
    private boolean isFrozen = false;
    private static final boolean DEBUG_HAS_CHANGES = false;
    private SaveState saveState;
    /**
     * Fair lock: waiting threads get the lock in arrival order.
     */
    private Lock saveStateRelevantEventsLock = new ReentrantLock (true);
    /**
     * Names of events this class has dispatched under its own prefix. They are replayed after
     * every revert that changed something.
     */
    private HashSet<String> saveStateRelevantEvents = new HashSet<String> ();

    /**
     * Create a new Settings Object. This will search for all in this class declared object with
     * the Annotation {@link RevertibleField}. This fields will be cloned or copied on {@link Settings#saveState()}.
     * This fields will be reverted on {@link Settings#revertState()}
     */
    @SuppressWarnings("unchecked")
    public Settings() {
    }

    /**
     * Use the parcelable Constructor to restore a parceled object state.
     */
    protected Settings(Parcel in) {
        super (in);
    }

    /**
     * @param eventEnumClass the Enum with the Events that should be provided by the the Settings ({@link
     *                       StateObservable#dispatchEvent(String)})
     * @deprecated This is now deprecated and pleas use {@link Settings#Settings()}
     */
    @Deprecated
    public Settings(Class<? extends Enum> eventEnumClass) {
        super (eventEnumClass);
    }

    /**
     * @return a true if this class has at least on {@link RevertibleField} annotated field.
     * @see RevertibleField
     */
    public boolean isRevertible() {
        return isRevertible;
    }

    @Override
    protected void onBind(StateHandler stateHandler) {
        super.onBind (stateHandler);
        // Searches again after binding, because the ImglySettings part of the result is asked
        // again. The map is keyed by Field, so a repeated search replaces entries instead of
        // duplicating them.
        isRevertible = searchRevertibleFields ();
    }

    private boolean searchRevertibleFields() {
        Class clazz = getClass ();
        // Only fields declared by the runtime class itself are found. Annotated fields of
        // superclasses are not collected.
        Field[] fields = clazz.getDeclaredFields ();
        for (Field f : fields) {
            boolean annotated = false;
            RevertibleField fAnnotation = null;
            try {
                Annotation[] ftmp = f.getDeclaredAnnotations ();
                for (Annotation anno : ftmp) {
                    if (anno.annotationType () == RevertibleField.class) {
                        annotated = true;
                        fAnnotation = (RevertibleField) anno;
                        break;
                    }
                }
                if (annotated) {
                    // Needed so that private fields can be read and written by reflection later.
                    f.setAccessible (true);
                    revertibleFields.put (f, fAnnotation);
                }
            }
            catch (Exception ignore) {
                // A failing field is skipped and the remaining fields are still searched.
                Log.w ("Settings", "ValueField \"" + f.getName () + "\" is not revertible.", ignore);
            }
        }
        return revertibleFields.size () > 0 || (this instanceof ImglySettings && ((ImglySettings) this)
          .getHasRevertibleValues ());
    }

    @Override
    public boolean isFrozen() {
        return isFrozen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel (dest, flags);
    }

    /**
     * Creates a ValueDump of the current Settings state. And stored it under the previous saveState.
     *
     * @see Settings#revertState()
     */
    protected void saveState() {
        // Frozen copies never record a state.
        if (isFrozen) {
            return;
        }
        saveState = createSaveState ();
    }

    public SaveState createSaveState() {
        // Returns null when there is nothing to revert, so callers must accept a null state.
        return isRevertible ? new SaveState (this) : null;
    }

    /**
     * Reverts the Settings state back to the previous or the last created valueDump. This may not work correctly if the
     * Settings has revertible objects like Settings or Singletons ( {@link Revertible#revertState(Object)} and {@link
     * Settings.SaveState#revertTo)}.
     * If there is no valueDump available the revert will be ignored.
     *
     * @see Settings#saveState()
     */
    protected void revertState() {
        if (isFrozen) {
            return;
        }

        // Throws before the stored state is even checked, so calling this on a non-revertible
        // class is always an error.
        if (!isRevertible) {
            throw new RuntimeException ("\n This Settings class is not revertible please check #isRevertible()");
        }
        if (saveState == null) {
            Log.w ("Settings", "A revert without a saveState are ignored. Please check #hasRevertableState()");
        }
        else {
            // Events are replayed only when the revert actually changed a value.
            if (saveState.revertTo (this)) {
                dispatchRevertEvents ();
            }
        }
        // The stored state is used once. A second revert without a new saveState() only logs a
        // warning.
        saveState = null;
    }

    private void dispatchRevertEvents() {
        saveStateRelevantEventsLock.lock ();
        // Iterating a copy is needed because dispatchEvent adds to this set while the loop runs,
        // and because other threads may add at the same time.
        HashSet<String> copyHashSet = new HashSet<String> (saveStateRelevantEvents);
        saveStateRelevantEventsLock.unlock ();

        for (String event : copyHashSet) {
            dispatchEvent (event);
        }

        // The generic revert event goes out last, after every recorded event has been replayed.
        dispatchEvent (revertEvent);
    }

    @Override
    protected void dispatchEvent(String event) {
        // Records only events of the form prefix + '.' or '_' + rest, never the revert event
        // itself. With prefix FooSettings, "FooSettings.COLOR" is recorded, while "FooSettingsX"
        // and a bare "FooSettings" are not.
        if (event.startsWith (eventPrefix) && event.length () > eventPrefix.length () && !event.equals (revertEvent)
          && (event.charAt (eventPrefix.length ()) == '.' || event.charAt (eventPrefix.length ()) == '_')) {
            saveStateRelevantEventsLock.lock ();
            saveStateRelevantEvents.add (event);
            saveStateRelevantEventsLock.unlock ();
        }
        super.dispatchEvent (event);
    }

    /**
     * Reverts the Settings state to the valueDump that is set as an parameter as early a
     * {@link Settings#revertState()} but it will not revert any internal state.
     * You may get strange side effects with Revertible variables of this Settings.
     *
     * @param valueDump a saveState
     * @see Settings#saveState()
     * @see Settings#revertState()
     */
    public void revertState(final SaveState valueDump) {
        // Unlike revertState(), this does not consume the stored saveState.
        if (isFrozen) {
            return;
        }

        if (!isRevertible) {
            throw new RuntimeException ("\n The Settings class \"" + getClass () + "\" is not revertible please check" +
              " #isRevertible()");
        }
        if (valueDump == null) {
            Log.w ("Settings", "A revert without a saveState are ignored.");
        }
        else {
            if (valueDump.revertTo (this)) {
                dispatchRevertEvents ();
            }
        }
    }

    /**
     * This create a frozen and thread safe clone from a {@link Revertible} State.
     * The puprpos from this is to transmit this Settings thug a listener.
     * You may receive this Settings object and expect that the data comes from the moment of the call/broadcasting.
     *
     * @return a frozen Settings Instance
     */
    @SuppressWarnings("unchecked")
    public <StateClass extends Settings<?>> StateClass getFrozenSettings() {
        try {
            // The frozen flag is set on the copy only. If cloning is not supported, the live,
            // unfrozen instance is returned instead.
            StateClass clone = (StateClass) this.clone ();
            ((Settings) clone).isFrozen = true;
            return clone;
        }
        catch (CloneNotSupportedException e) {
            return (StateClass) this;
        }

    }

    /**
     * Same as {@link StateObservable#getStateModel(Class)}, typed for {@link Settings} classes.
     *
     * @param revertibleClass A Class extends {@link Settings}
     * @return the settings instance
     */
    public <StateClass extends Settings> StateClass getSettingsModel(final Class<StateClass> revertibleClass)
      throws
      StateUnbindedException {
        return super.getStateModel (revertibleClass);
    }

    /**
     * @return True if the current state differs to the initialState created on
     * {@link Settings#onBind} or {@link Settings#saveInitState}
     */
    public boolean hasChanges() {
        // The field is read once, so the null check and the comparison use the same state.
        SaveState initState = this.initState;
        // Always false for config objects, for non-revertible classes, and before saveInitState()
        // has run.
        return !isConfigObject && isRevertible && initState != null && initState.nonEquals (new SaveState (this));
    }

    /**
     * By calling this method the current state gets saved as inital state for {@link Settings#hasChanges()}
     */
    public void saveInitState() {
        // initState must be assigned before it is handed to the history, because the same instance
        // is shared by both.
        if (!isConfigObject && isRevertible) {
            // Save the initial state to be able to compare the current state to the initial one
            initState = new SaveState (this);

            // Add the initial state to the history so it can be reverted into the initial state.
            HistoryState history = getStateModel (HistoryState.class);

            // Pass the reference to add it to the history.
            history.saveInitialState (this.getClass (), initState);
        }
    }

    /**
     * Usual this is the Opposite operation from {@link Settings#hasChanges()}.
     * Checks if the Current state is a default state.
     * Use it if you will have a deeper understanding from the state of the Settings.
     * Otherwise please use {@link Settings#hasChanges()} for the usual case.
     *
     * @return true if the current state not the reset state.
     */
    public abstract boolean hasNonDefaults();


    /**
     * This is the valueDump of a @link{Setting}
     * This object can be created or reverted by Settings object.
     * Compare operations against Objects from the same {@link Settings} type may work but
     * has never the guarantee to produce valid results.
     *
     * @see Settings#saveState()
     * @see Settings#revertState(SaveState)
     * @see Settings#revertState()
     */
    public static class SaveState extends HashMap<String, Object> {
        /**
         * Names of stored fields marked isNonHasChangesMarker. Their values are still kept for
         * reverting.
         */
        private HashSet<String> compareIgnore = new HashSet<String> ();
        private Object[] valueDump = null;
        private Boolean[] isChangeMarker = null;
        private String type;

        /**
         * Field values are keyed by field name. ImglySettings additionally contribute an indexed
         * value dump with a parallel change-marker list.
         */
        SaveState(Settings<?> settings) {
            this.type = settings.getClass ().toString ();
            readFields (settings);
            if (settings instanceof ImglySettings) {
                ImglySettings imglySettings = (ImglySettings) settings;
                valueDump = imglySettings.createValueDump ();
                isChangeMarker = imglySettings.getChangeMarkerList ();
            }
        }

        private void readFields(Settings<?> settings) {
            Object value;
            for (Map.Entry<Field, RevertibleField> valueField : settings.revertibleFields.entrySet ()) {
                Field field = valueField.getKey ();
                RevertibleField annotation = valueField.getValue ();

                try {
                    value = field.get (settings);

                    value = createDumpByStrategy (value, annotation.strategy ());

                    // Null dumps, from null fields or from the NONE strategy, are not stored.
                    // Their key is absent and reads back as null.
                    if (value != null) {
                        if (annotation.isNonHasChangesMarker ()) {
                            compareIgnore.add (field.getName ());
                        }

                        this.put (field.getName (), value);
                    }

                }
                catch (IllegalAccessException ignore) {
                    Log.w ("Settings", "Value \"" + field.getName () + "\" is not readable.", ignore);
                }

            }

        }

        /**
         * This method creates a dump of the value, with the given strategy.
         * It throws a {@link NotImplementedError} for an unsupported strategy.
         *
         * @param value    a value the should revert
         * @param strategy the strategy to revert it.
         * @return the revert state value.
         */
        protected static Object createDumpByStrategy(Object value, RevertStrategy strategy) {
            if (value == null) {
                return null;
            }
            // NONE keeps nothing. PRIMITIVE keeps the reference. CLONE_REVERT keeps a parcel copy.
            // SETTINGS_LIST_REVERT keeps one history item per layer. REVERTIBLE_INTERFACE keeps
            // the object's own save state.
            switch (strategy) {
                case NONE:
                    value = null;
                    break;
                case PRIMITIVE:
                    break;
                case CLONE_REVERT:
                    value = clone (value);
                    break;
                case SETTINGS_LIST_REVERT:
                    value = cloneSettingsList (value);
                    break;
                case REVERTIBLE_INTERFACE:
                    value = ((Revertible) value).createSaveState ();
                    break;
                default:
                    throw new NotImplementedError ("Strategy: " + strategy.name ());
            }
            return value;
        }

        /**
         * this methode takes the dump value and unwraps it. So afterwards one can write it into
         * a {@link Map} or similar.
         *
         * @param dumpValue the escaped/wrapped value
         * @param strategy  the strategy to unwrap it.
         * @return the unwrapped value
         */
        protected static Object unwrapDumpByStrategy(Object dumpValue, RevertStrategy strategy) {
            // Hands out a fresh copy, so the stored dump is never shared with the target and stays
            // reusable.
            if (strategy == RevertStrategy.CLONE_REVERT) {
                dumpValue = clone (dumpValue);
            }
            return dumpValue;
        }

        /**
         * Uses the android Parelizeable objects to clone a object
         *
         * @param original the original object
         * @return a copy of the original object
         */
        static public Object clone(Object original) {
            // Deep copy by a Parcel round-trip. The value must be of a type Parcel.writeValue
            // accepts, and it is read back with its own class loader.
            if (original != null) {
                // Obtain a Parcel object and write the parcelable object to it:
                Parcel parcel = Parcel.obtain ();
                parcel.writeValue (original);

                // After you're done with writing, you need to reset the parcel for reading:
                parcel.setDataPosition (0);

                // Reconstruct object from parcel and asserts:
                final Object clone = parcel.readValue (original.getClass ().getClassLoader ());

                parcel.recycle ();
                return clone;
            }

            return null;
        }

        static public Object cloneSettingsList(Object originalTypeObj) {
            if (originalTypeObj == null) {
                return null;
            }

            // Every element is cast to LayerSettings, so a list holding anything else fails with a
            // ClassCastException.
            if (originalTypeObj instanceof List) {
                List original = (List) originalTypeObj;
                List<SettingsListHistoryItem> history = new ArrayList<SettingsListHistoryItem> (original.size ());
                for (LayerListSettings.LayerSettings layerSettings : (List<LayerListSettings.LayerSettings>) original) {
                    // Each item keeps the same layer instance plus a dump of its content, so a
                    // revert restores both the order and the content.
                    history.add (new SettingsListHistoryItem (layerSettings));
                }

                return history;
            }

            throw new RuntimeException ("SETTINGS_LIST_REVERT Strategy for type " + originalTypeObj.getClass () + " is" +
              " " +
              "not " +
              "possible");
        }

        /**
         * Execute a {@link SaveState} object take the value dump inside and revert it to a
         * {@link Settings} object.
         * Do not use this if not you know what you do and have tested it!
         *
         * @param applyToSettings The settings that we apply the change to.
         * @return true if the Settings has changed anything up on revert.
         */
        public boolean revertTo(Settings<?> applyToSettings) {

            boolean hasChanges = revertFieldTo (applyToSettings);
            if (applyToSettings instanceof ImglySettings) {
                // The non-short-circuit | is deliberate: restoreValueDump must run even when the
                // fields already reported changes.
                hasChanges = hasChanges | (((ImglySettings) applyToSettings).restoreValueDump (valueDump));
            }

            return hasChanges;
        }

        private boolean revertFieldTo(Settings<?> applyToSettings) {
            Object value;
            boolean hasChanges = false;
            // Iterates the target's annotated fields. A field without a stored key is treated as
            // having the value null.
            for (Map.Entry<Field, RevertibleField> valueField : applyToSettings.revertibleFields.entrySet ()) {
                Field field = valueField.getKey ();
                RevertibleField annotation = valueField.getValue ();
                try {
                    if (annotation.isOnlyHasChangesMarker ()) {
                        continue;
                    }

                    String fieldName = field.getName ();

                    value = this.get (fieldName);
                    Object currentValue = field.get (applyToSettings);

                    // Unchanged fields are left untouched and do not count as a change.
                    if (!valuesNonEquals (currentValue, value, fieldName)) {
                        continue;
                    }

                    hasChanges = true;

                    if (annotation.strategy () == RevertStrategy.CLONE_REVERT) {
                        // Copies the value again, so this dump can be applied more than once.
                        field.set (applyToSettings, clone (value));
                    }
                    else if (annotation.strategy () == RevertStrategy.REVERTIBLE_INTERFACE) {
                        // The nested object is restored in place. If it is null, nothing is
                        // restored, but the field still counts as changed.
                        Revertible revertible = (Revertible) currentValue;
                        if (currentValue != null) {
                            revertible.revertState (value);
                        }
                    }
                    else if (annotation.strategy () == RevertStrategy.SETTINGS_LIST_REVERT) {
                        if (value instanceof List) {
                            List history = (List) value;
                            List<LayerListSettings.LayerSettings> settingsList =
                              (List<LayerListSettings.LayerSettings>) field.get (applyToSettings);
                            if (settingsList != null) {
                                // The existing list instance is cleared and refilled, so outside
                                // references to it see the reverted order. Non-history items are
                                // skipped.
                                settingsList.clear ();
                                for (Object historyItem : history) {
                                    if (!(historyItem instanceof SettingsListHistoryItem)) {
                                        continue;
                                    }
                                    SettingsListHistoryItem item = (SettingsListHistoryItem) historyItem;

                                    item.revertState ();
                                    settingsList.add (item.layerSettings);
                                }
                            }
                        }
                    }
                    else {
                        // dont set null to a primitive
                        if (!(field.getType ().isPrimitive () && value == null)) {
                            // Field.set with null on a primitive field throws
                            // IllegalArgumentException, so null is not written there.
                            field.set (applyToSettings, value);
                        }
                    }
                }
                catch (IllegalAccessException ignore) {
                    Log.w ("Settings", "Value \"" + field.getName () + "\" is not revertible.", ignore);
                }
            }
            return hasChanges;
        }

        /**
         * @param compareTo the compared ValueDump
         * @return true if thi values differs to the compareTo values.
         */
        public boolean nonEquals(SaveState compareTo) {
            // A missing state always counts as different.
            if (compareTo == null) {
                return true;
            }

            // The size check counts ignored keys too, so an ignored field that is null on only one
            // side still makes the states differ.
            if (this.entrySet ().size () != compareTo.entrySet ().size ()) {
                return true;
            }

            Object value;
            Object compareToValue;

            for (Map.Entry<String, Object> field : this.entrySet ()) {
                String key = field.getKey ();
                if (compareIgnore.contains (key)) {
                    continue;
                }
                value = field.getValue ();
                compareToValue = compareTo.get (key);
                if (valuesNonEquals (value, compareToValue, field.getKey ())) {
                    return true;
                }
            }

            // Only indices flagged as change markers are compared. compareTo must have a non-null
            // valueDump that is at least as long as this one.
            if (valueDump != null) {
                for (int i = 0; i < valueDump.length; i++) {
                    if (isChangeMarker[i]) {
                        value = valueDump[i];
                        compareToValue = compareTo.valueDump[i];

                        if (valuesNonEquals (value, compareToValue, "Value at index:" + i)) {
                            return true;
                        }
                    }
                }
            }

            return false;

        }

        private boolean valuesNonEquals(Object value, Object compareToValue, String key) {
            // The same reference, or null on both sides, is equal. Null against non-null is
            // different.
            if ((value != null || compareToValue != null) && value != compareToValue) {
                if (value instanceof List && compareToValue instanceof List) {
                    final List valueAsList = (List) value;
                    final List compareToValueAsList = (List) compareToValue;

                    // Lists are compared element by element, so order matters.
                    if (valueAsList.size () != compareToValueAsList.size ()) {
                        return true;
                    }

                    for (int i = 0, l = valueAsList.size (); i < l; i++) {
                        if (valuesNonEquals (valueAsList.get (i), compareToValueAsList.get (i), key)) {
                            return true;
                        }
                    }

                }
                else if (value instanceof Map && compareToValue instanceof Map) {
                    Map map = (Map) value;
                    Map compareMap = (Map) compareToValue;
                    if (map.size () != compareMap.size ()) {
                        return true;
                    }

                    // Sizes already match, so checking this map's keys against compareMap covers
                    // both.
                    for (Object mapKey : map.keySet ()) {
                        if (valuesNonEquals (map.get (mapKey), compareMap.get (mapKey), key)) {
                            return true;
                        }
                    }
                }
                else if (value instanceof Set && compareToValue instanceof Set) {
                    Set set = (Set) value;
                    Set compareSet = (Set) compareToValue;
                    if (set.size () != compareSet.size ()) {
                        return true;
                    }

                    for (Object obj : set) {
                        if (!compareSet.contains (obj)) {
                            return true;
                        }
                    }

                }
                else if (value instanceof LayerListSettings.LayerSettings && compareToValue instanceof
                  LayerListSettings.LayerSettings) {
                    // LayerSettings count as equal when they share a class; their content is not
                    // compared here.
                    if (value.getClass () != compareToValue.getClass ()) {
                        return true;
                    }

                }
                else if (value instanceof Settings && compareToValue instanceof Settings) {

                    Settings valueAsSettings = (Settings) value;
                    Settings compareToValueAsSettings = (Settings) compareToValue;

                    // Nested settings are compared through fresh save states of both sides.
                    if (value.getClass () != compareToValue.getClass () ||
                      (new SaveState (valueAsSettings).nonEquals (new SaveState (compareToValueAsSettings)))) {
                        return true;
                    }

                }
                else {

                    if (value != null && value.equals (compareToValue)) {
                        return false;
                    }

                    // RelativeRectFast values also count as equal when similar() accepts them, not
                    // only when equals() does.
                    if (value instanceof RelativeRectFast && compareToValue instanceof RelativeRectFast
                      && ((RelativeRectFast) value).similar (compareToValue)) {
                        return false;
                    }

                    return true;
                }
            }

            return false;
        }

        protected static final class SettingsListHistoryItem {

            protected final LayerListSettings.LayerSettings layerSettings;
            private final SaveState saveState;

            public SettingsListHistoryItem(LayerListSettings.LayerSettings layerSettings) {
                this.layerSettings = layerSettings;
                // Singletons and layers excluded from the parcel keep no dump. Reverting such an
                // item only puts the instance back into the list.
                saveState = layerSettings.isSingleton () || layerSettings.excludeInParcel () ? null : layerSettings.createSaveState ();
            }

            public void revertState() {
                if (saveState != null) {
                    layerSettings.revertState (saveState);
                }
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass () != o.getClass ()) return false;

                SettingsListHistoryItem that = (SettingsListHistoryItem) o;

                // Equal when the layer classes match and the two dumps are both null or hold the
                // same values.
                return layerSettings.getClass () == that.layerSettings.getClass () && !(saveState != null ?
                  saveState.nonEquals (that.saveState) : that.saveState != null);
            }

            @Override
            public String toString() {
                return "SettingsListHistoryItem{" +
                  "layerSettings=" + layerSettings.getClass () +
                  ", saveState=" + saveState +
                  '}';
            }

            @Override
            public int hashCode() {
                int result = layerSettings.hashCode ();
                result = 31 * result + (saveState != null ? saveState.hashCode () : 0);
                return result;
            }
        }
    }
}
