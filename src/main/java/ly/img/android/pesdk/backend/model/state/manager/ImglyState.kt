package ly.img.android.pesdk.backend.model.state.manager

/**
 * Base of the state models that hold a session's runtime state; they are not carried through a
 * Parcel and have no history.
 */
abstract class ImglyState : StateObservable<Enum<*>>() {
    /**
     * Another model of the same session, looked up on first use.
     */
    inline fun <reified T : StateObservable<*>> stateHandlerResolve() = StateResolver { getStateModel(T::class.java) }
}
