/*
 * Lets an implementer receive a StateHandler, which the default bind method simply stores.
 */
package ly.img.android.pesdk.backend.model.state.manager

interface StateHandlerBindable {
    /**
     * The implementer must supply the storage for this property.
     */
    var stateHandler: StateHandler

    fun bindStateHandler(stateHandler: StateHandler) {
        this.stateHandler = stateHandler
    }
}
