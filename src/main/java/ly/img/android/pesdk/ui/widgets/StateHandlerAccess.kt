package ly.img.android.pesdk.ui.widgets

import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.model.state.manager.StateObservable

/**
 * The session's model of this class, as `stateHandler[Model::class]` ([StateHandler.getStateModel]).
 */
internal operator fun <T : StateObservable<*>> StateHandler.get(stateClass: KClass<T>): T = getStateModel(stateClass.java)
