package ly.img.android.pesdk.backend.model.state.manager

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A model of the session, looked up on first use and then kept: usable as a property delegate
 * (`val x: T by stateHandlerResolve()`) and as a `lazy` initializer, in the state models.
 */
class StateResolver<T : StateObservable<*>>(resolve: () -> T) : () -> T, ReadOnlyProperty<Any?, T> {
    private val value by lazy(resolve)

    override fun invoke(): T = value

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value
}

/**
 * The model of the StateHandler this object is bound to (`val x: T by lazy { stateHandlerResolve() }`).
 */
inline fun <reified T : StateObservable<*>> StateHandlerBindable.stateHandlerResolve(): T =
    stateHandler.getStateModel(T::class.java)
