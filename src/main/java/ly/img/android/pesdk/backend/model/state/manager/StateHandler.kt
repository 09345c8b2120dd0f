package ly.img.android.pesdk.backend.model.state.manager

import android.content.Context
import android.content.ContextWrapper
import android.os.Parcel
import java.lang.reflect.Modifier
import java.util.UUID
import ly.img.android.Feature
import ly.img.android.IMGLYProduct

/**
 * The running editor session: holds one bound instance of each state model, made from the caller's
 * [SettingsList] or on first request, and routes the events the models dispatch to the registered
 * listeners through the session's event processor.
 */
class StateHandler(private val product: IMGLYProduct, settingsList: SettingsList) : SettingsHolderInterface {

    constructor(settingsList: SettingsList) : this(settingsList.product, settingsList)

    /**
     * Names this session, e.g. for a render service started for it.
     */
    val id: String = UUID.randomUUID().toString()

    private val models = HashMap<Class<out StateObservable<*>>, StateObservable<*>>()

    private val eventProcessor: EventHandlerInterface =
        SettingsList.EVENT_PROCESSOR_CLASS.getConstructor(StateHandler::class.java).newInstance(this)

    init {
        // The caller's models stay the caller's: the session gets Parcel copies of its settings.
        val taken = ArrayList<StateObservable<*>>()
        synchronized(settingsList) {
            for ((key, model) in settingsList.settingsList) {
                val own = if (model is Settings<*>) copy(model) else model
                models[key] = own
                taken.add(own)
            }
        }
        eventProcessor.init(this)
        for (model in taken) {
            model.onBind(this)
        }
        for (model in taken) {
            (model as? Settings<*>)?.saveInitState()
        }
    }

    override fun getProduct(): IMGLYProduct = product

    /**
     * The licence check: refuses every feature ([IMGLYProduct.hasFeature]).
     */
    override fun hasFeature(feature: Feature): Boolean = product.hasFeature(feature)

    override fun <StateClass : Settings<*>> getSettingsModel(settingsRequired: Class<StateClass>): StateClass =
        getStateModel(settingsRequired)

    /**
     * Returns the session's instance of the model, creating and binding it on the first request.
     */
    @Synchronized
    fun <StateClass : StateObservable<*>> getStateModel(stateClass: Class<StateClass>): StateClass {
        val key = translateToClassKey(stateClass)
        @Suppress("UNCHECKED_CAST")
        models[key]?.let { return it as StateClass }
        val model = try {
            translateClass(stateClass).getConstructor().newInstance()
        } catch (e: ReflectiveOperationException) {
            throw RuntimeException("StateClass \"$stateClass\" has no default constructor", e)
        }
        // Stored before binding, so lookups made while it binds find this instance.
        models[key] = model
        model.onBind(this)
        (model as? Settings<*>)?.saveInitState()
        return model
    }

    /** The session's model of this class (`stateHandler[Model::class]`). */
    operator fun <T : StateObservable<*>> get(stateClass: kotlin.reflect.KClass<T>): T = getStateModel(stateClass.java)

    inline fun <reified T : StateObservable<*>> resolve(requester: Any? = null): T = getStateModel(T::class.java)

    /**
     * The model of the class with this name, or null if that class is not part of the build.
     */
    fun getStateModel(className: String): StateObservable<*>? = getStateModel(className, StateObservable::class.java)

    fun <T> getStateModel(className: String, type: Class<T>): T? {
        val stateClass = try {
            Class.forName(className)
        } catch (e: ClassNotFoundException) {
            return null
        }
        @Suppress("UNCHECKED_CAST")
        return type.cast(getStateModel(stateClass as Class<StateObservable<*>>))
    }

    fun hasModelNonDefaultValues(className: String): Boolean =
        (getStateModel(className) as? Settings<*>)?.hasNonDefaults() ?: false

    fun hasModelNonDefaultValues(settingsClass: Class<out Settings<*>>): Boolean =
        getStateModel(settingsClass).hasNonDefaults()

    /**
     * True if any settings model differs from the state it had when the session started.
     */
    @Synchronized
    fun hasChanges(): Boolean = models.values.any { it is Settings<*> && it.hasChanges() }

    /**
     * Registers the listener for the events its accessor class names; a listener without one is
     * ignored.
     */
    fun registerSettingsEventListener(listener: Any) = eventProcessor.register(listener)

    fun unregisterSettingsEventListener(listener: Any) = eventProcessor.unregister(listener)

    fun dispatchEvent(event: String) = eventProcessor.dispatch(event)

    /**
     * A [SettingsList] with copies of the session's settings, for the caller.
     */
    fun createSettingsListDump(): SettingsList {
        val dump = HashMap<Class<out StateObservable<*>>, StateObservable<*>>()
        synchronized(this) {
            for ((key, model) in models) {
                if (model is Settings<*>) dump[key] = copy(model)
            }
        }
        val settingsList = SettingsList(product, dump)
        for (model in dump.values) {
            model.onBind(settingsList as SettingsHolderInterface)
        }
        return settingsList
    }

    class StateHandlerNotFoundException : Exception("No StateHandler in this context")

    companion object {
        private fun copy(settings: Settings<*>): Settings<*> {
            val parcel = Parcel.obtain()
            try {
                parcel.writeParcelable(settings, 0)
                parcel.setDataPosition(0)
                return parcel.readParcelable(settings.javaClass.classLoader)!!
            } finally {
                parcel.recycle()
            }
        }

        /**
         * The StateHandler of the editor the context (or a context it wraps) belongs to.
         */
        @JvmStatic
        @Throws(StateHandlerNotFoundException::class)
        fun findInViewContext(context: Context): StateHandler {
            var current: Context? = context
            while (current != null) {
                val handler = try {
                    current.javaClass.getMethod("getStateHandler").invoke(current) as? StateHandler
                } catch (e: NoSuchMethodException) {
                    null
                }
                if (handler != null) return handler
                current = (current as? ContextWrapper)?.baseContext
            }
            throw StateHandlerNotFoundException()
        }

        /**
         * The class to create for a requested model class.
         */
        @JvmStatic
        fun <T : StateObservable<*>> translateClass(stateClass: Class<T>): Class<out T> = stateClass

        /**
         * The key a model is held under: its topmost concrete model class, so a subclass (e.g.
         * PhotoEditorSaveSettings) stands in for the model it extends (SaveSettings).
         */
        @JvmStatic
        fun translateToClassKey(stateClass: Class<out StateObservable<*>>): Class<out StateObservable<*>> {
            var key: Class<*> = stateClass
            while (true) {
                val parent = key.superclass ?: break
                if (Modifier.isAbstract(parent.modifiers) || !StateObservable::class.java.isAssignableFrom(parent)) break
                key = parent
            }
            @Suppress("UNCHECKED_CAST")
            return key as Class<out StateObservable<*>>
        }
    }
}
