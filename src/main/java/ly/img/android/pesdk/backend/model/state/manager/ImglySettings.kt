package ly.img.android.pesdk.backend.model.state.manager

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import ly.img.android.pesdk.backend.model.constant.RevertStrategy
import ly.img.android.pesdk.kotlin_extension.KParcelable
import kotlin.reflect.KProperty

/**
 * Custom Implementation for delegate properties. It will track all changes and
 * Can create a Parcel for this value list.
 */
abstract class ImglySettings : Settings<Enum<*>> {

    private var values = ArrayList<Value<*>>()

    /**
     * Lazy, so the first access must come after every value is declared, or the array is too
     * short.
     */
    protected val changeMarkerList by lazy {
        Array(values.size) { values[it].isHasChangesMarker }
    }

    private var parcelCache = arrayListOf<ParcelValue?>()

    /**
     * True once any declared value uses a strategy other than NONE.
     */
    var hasRevertibleValues = false
        private set

    /**
     * Returns true if the license does allow to edit this Settings object
     */
    protected open fun isAllowedWithLicensed() = true

    inline fun <reified T : StateObservable<*>> stateHandlerResolve() = StateResolver { getStateModel(T::class.java) }

    private enum class LockState {
        UNLOCKED, // > can edit, save
        LOCKED, // > License required, still can read settings
        UNINITIALIZED // > init() was not called yet
        // changes in this state do not trigger events
    }

    interface Value<T> {
        val persistentClass: Class<*>?
        var isDirty: Boolean
        fun init()
        fun createDump(): Any?
        fun restoreDump(value: Any?): Boolean
        operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T
        operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T)
        val isHasChangesMarker: Boolean
        val value: T
        fun readFrom(parcelCache: ParcelValue)
    }

    inner class ValueImp<T>(
        value: T,
        override val persistentClass: Class<*>?,
        val revertStrategy: RevertStrategy,
        override val isHasChangesMarker: Boolean,
        val callOnChange: Array<out String> = arrayOf()
    ) : Value<T> {

        // Parcel data may arrive before init() is called, so values start UNINITIALIZED.
        private var state: LockState = LockState.UNINITIALIZED
        override var value: T = value
        override var isDirty = false
        var defaultValue: T = value

        init {
            // Slot index equals declaration order, so reading a parcel only works if subclasses
            // declare the same values in the same order as when it was written.
            val cacheIndex = values.size
            parcelCache.getOrNull(cacheIndex)?.let {
                readFrom(it)
                // At this point values.size still equals cacheIndex; clearing the slot releases
                // the restored object.
                parcelCache[values.size] = null
                isDirty = true
            }

            values.add(this)
            // See if we need to save this value
            // We define by the use of the RevertStrategy
            hasRevertibleValues = (hasRevertibleValues || revertStrategy != RevertStrategy.NONE)
        }

        override fun init() {
            if (isAllowedWithLicensed()) {
                // defaultValue is only read while LOCKED, so an unlocked value drops it.
                defaultValue = null as T
                state = LockState.UNLOCKED
            } else {
                // A locked value always reads back its constructor default through getValue.
                value = null as T
                state = LockState.LOCKED
            }
        }

        override operator fun getValue(thisRef: Settings<*>, property: KProperty<*>): T {
            return if (state == LockState.UNLOCKED
                || state == LockState.UNINITIALIZED) value else defaultValue
        }

        override fun createDump(): Any? {
            return Settings.SaveState.createDumpByStrategy(value, revertStrategy)
        }

        override fun restoreDump(value: Any?): Boolean {
            val rawValue = Settings.SaveState.unwrapDumpByStrategy(value, revertStrategy)

            // If we have a LayerListSettings, we are going to treat it different to preserve the identity of each instance
            if (revertStrategy == RevertStrategy.SETTINGS_LIST_REVERT) {
                (this.value as MutableList<Settings<*>>).let { list ->
                    list.clear()
                    // Only history items are restored; the list instance itself is kept and
                    // refilled.
                    for (it in value as List<*>) {
                        if (it is Settings.SaveState.SettingsListHistoryItem) {
                            it.revertState()
                            list.add(it.layerSettings)
                        }
                    }
                }
            } else if (revertStrategy == RevertStrategy.REVERTIBLE_INTERFACE) {
                (this.value as? Revertible)?.revertState(rawValue)
            } else if (revertStrategy != RevertStrategy.NONE) {
                @Suppress("UNCHECKED_CAST")
                this.value = rawValue as T
            }

            // Every strategy reports success, including NONE.
            return true
        }

        override operator fun setValue(thisRef: Settings<*>, property: KProperty<*>, value: T) {
            when (state) {
                ImglySettings.LockState.UNLOCKED -> {
                    // WARNING !!!
                    // ValueImpl.setValue() calls only dispatchEvent(xy) for each
                    // String in event name array. It does not call each individual
                    // onSettingXYChanged() method.
                    // Do not build up on this.
                    if (!isDirty && (!isHasChangesMarker || this.value == value)) {
                        // is not dirty
                    } else {
                        isDirty = true
                    }
                    // set it before event was dispatched
                    this.value = value
                    for (it in callOnChange) {
                        dispatchEvent(it)
                    }
                }
                ImglySettings.LockState.UNINITIALIZED -> {
                    // Writes before init() count as defaults, so they fire no events and reset the
                    // flag set by a parcel restore.
                    isDirty = false
                    this.value = value
                }
                ImglySettings.LockState.LOCKED -> {
                    Log.i(
                        "IMGLY",
                        "INFO: Your current licence, doesn't allow to edit "
                            + thisRef.javaClass.simpleName
                            + ". Your changes are ignored"
                    )
                }
            }
        }

        override fun readFrom(parcelCache: ParcelValue) {
            persistentClass?.let {
                // Collections are rebuilt as a fresh instance of persistentClass, which needs a
                // public no-argument constructor.
                if (Collection::class.java.isAssignableFrom(persistentClass)) {
                    @Suppress("UNCHECKED_CAST")
                    (it.newInstance() as MutableCollection<Any?>)
                        .also { c -> c.addAll(parcelCache.value as Collection<Any?>) }
                        .let { value = it as T }
                } else {
                    @Suppress("UNCHECKED_CAST")
                    value = parcelCache.value as T
                }
            }
        }
    }

    /**
     * Create a custom value
     */
    protected inline fun <reified T> value(
        value: T,
        persistent: Boolean = true,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isHasChangesMarker: Boolean = true,
        vararg callOnChange: String
    ): Value<T> {
        // Non-persistent values get a null class and are never parceled.
        return ValueImp(value,
            if (persistent) T::class.java else null,
            revertStrategy,
            isHasChangesMarker, callOnChange)
    }

    /**
     * Create a custom value with just one callOnChange
     */
    protected inline fun <reified T> value(
        value: T,
        persistent: Boolean = true,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isHasChangesMarker: Boolean = true,
        callOnChange: String? = null
    ): Value<T> {
        return ValueImp(value,
            if (persistent) T::class.java else null,
            revertStrategy,
            isHasChangesMarker, if (callOnChange != null) arrayOf(callOnChange) else arrayOf())
    }

    /**
     * Create a persistent value; isHasChangesMarker says whether an edit of it counts as a change.
     */
    @Suppress("FunctionName")
    protected inline fun <reified T> Value(
        value: T,
        revertStrategy: RevertStrategy = RevertStrategy.PRIMITIVE,
        isHasChangesMarker: Boolean = true
    ): Value<T> = value(value, true, revertStrategy, isHasChangesMarker, null as String?)

    /**
     * Create a persistent value that raises each event of callOnChange when it changes.
     */
    protected inline fun <reified T> value(
        value: T,
        revertStrategy: RevertStrategy,
        isHasChangesMarker: Boolean,
        callOnChange: Array<out String>
    ): Value<T> = ValueImp(value, T::class.java, revertStrategy, isHasChangesMarker, callOnChange)

    class ParcelValue : KParcelable {
        private val persistentClass: Class<*>?
        val value: Any?

        constructor(value: Value<*>) {
            persistentClass = value.persistentClass
            this.value = if (persistentClass != null) value.value else null
        }

        constructor(parcel: Parcel) {
            // The class is written first; when it is null, no value follows.
            persistentClass = parcel.readSerializable() as? Class<*>
            value = if (persistentClass != null) parcel.readValue(persistentClass.classLoader) else null
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeSerializable(persistentClass)
            if (persistentClass != null) {
                dest.writeValue(value)
            }
        }

        companion object {

            @Suppress("unused")
            @JvmField
            val CREATOR: Parcelable.Creator<ParcelValue> = object : Parcelable.Creator<ParcelValue> {
                override fun createFromParcel(source: Parcel): ParcelValue = ParcelValue(source)

                override fun newArray(size: Int): Array<ParcelValue?> = arrayOfNulls(size)
            }
        }
    }

    constructor() : super()

    /**
     * Subclass delegates are created only after this body runs, so values is usually still empty
     * here; entries stay in parcelCache until each ValueImp claims its slot by index.
     */
    protected constructor(parcel: Parcel?) : super(parcel) {
        parcel?.let {
            val classLoader = ParcelValue::class.java.classLoader
            // Mirrors writeToParcel: a count, then one ParcelValue per value.
            repeat(it.readInt()) {
                parcelCache.add(parcel.readParcelable<ParcelValue?>(classLoader))
            }

            values.forEachIndexed { i, value ->
                val parcelValue = parcelCache[i]!!
                value.readFrom(parcelValue)
                parcelCache[i] = null
            }
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(values.size)
        for (it in values) {
            dest.writeParcelable(ParcelValue(it), 0)
        }
    }

    /**
     * Will read all values into a savable dump array.
     */
    protected fun createValueDump(): Array<Any?> {
        return Array<Any?>(values.size) { values[it].createDump() }
    }

    /**
     * Will try to restore all values of `valueDump`.
     * The values need to be in same order as the result of [createValueDump]
     *
     * @return true if at least one value was restored
     */
    protected fun restoreValueDump(valueDump: Array<Any?>): Boolean {
        // We use fold here because we want to call `restoreDump()` even if one previous value was changed
        return values.foldIndexed(false) { index: Int, anyWasChanged: Boolean, valueDelegate: Value<*> ->
            valueDelegate.restoreDump(valueDump[index]) || anyWasChanged
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Initialize values
        values.forEach {
            it.init()
        }
    }

    override fun hasNonDefaults(): Boolean {
        // True once any value was changed or restored from a parcel after construction.
        return values.any { it.isDirty }
    }
}
