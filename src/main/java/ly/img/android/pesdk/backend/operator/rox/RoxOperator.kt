/*
 * Builds and drives the preview and export chains of RoxOperation steps from lists of classes.
 * Each class is instantiated once, bound to the state handler, registered as a settings listener
 * and kept in instances. Both chains and later setOperations calls therefore reuse the same
 * objects. render starts at the head of the requested chain, and any step's dirty flag is
 * forwarded to one operator callback.
 */
package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.canvas.GlObject
import ly.img.android.pesdk.backend.model.state.manager.StateHandler

class RoxOperator @JvmOverloads constructor(val stateHandler: StateHandler, val isHeadlessRenderer: Boolean = false) :
        GlObject(), RoxOperation.Callback {

    private var callback: Callback? = null
    private var first: RoxOperation? = null
    private var firstAtExport: RoxOperation? = null

    interface Callback {
        fun onResultDirty()
    }

    fun setCallback(cb: Callback?) {
        this.callback = cb
    }

    /**
     * Releases the GL context of every created operation and stops its settings events; onRebound
     * registers them again.
     */
    override fun onRelease() {
        instances.forEach {
            it.value.releaseGlContext()
            stateHandler.unregisterSettingsEventListener(it.value)
        }
    }

    override fun onRebound() {
        super.onRebound()
        instances.forEach {
            stateHandler.registerSettingsEventListener(it.value)
        }
    }

    fun render(isPreview: Boolean) {
        val op: RoxOperation? = if (isPreview) first else firstAtExport

        if (op == null) {
            // Rendering a mode with no configured chain throws instead of doing nothing.
            throw RuntimeException("Operator can't render, because it has no Operations")
        }

        op.render(isPreview)
    }

    /**
     * Only the head is cleared. add sets each operation's next link to null before appending it,
     * so the chain is rebuilt in the given order.
     */
    private fun setOperations(operations: Array<out Class<out RoxOperation>>, isForExport: Boolean) {
        if (isForExport) {
            firstAtExport = null
        } else {
            first = null
        }
        operations.forEach { add(getOrCreateOperationInstance(it), isForExport) }
    }


    fun setOperations(vararg operations: Class<out RoxOperation>) {
        setOperations(operations, false)
    }

    fun setExportOperations(vararg operations: Class<out RoxOperation>) {
        setOperations(operations, true)
    }

    fun setExportOperationArray(operations: Array<out Class<out RoxOperation>>) {
        setOperations(operations, true)
    }

    private fun getOrCreateOperationInstance(opClass: Class<out RoxOperation>): RoxOperation {
        var op = instances[opClass]
        if (op == null) {
            // Class.newInstance needs a no-argument constructor the caller can access; exceptions
            // from creation propagate.
            op = opClass.newInstance().apply {
                bindStateHandler(this@RoxOperator.stateHandler)
                setCallback(this@RoxOperator)
                isHeadlessRendered = isHeadlessRenderer
                this@RoxOperator.stateHandler.registerSettingsEventListener(this)
            }
            instances[opClass] = op
        }
        return op!!
    }

    private fun add(operation: RoxOperation, isExportOperation: Boolean) {
        if (isExportOperation) {
            operation.nextExportOperation = null
            // The operation is appended to the tail found by walking from the head, or becomes the
            // head when the chain is empty.
            firstAtExport = firstAtExport?.also { it.lastAtExport().nextExportOperation = operation } ?: operation
        } else {
            operation.nextOperation = null
            first = first?.also { it.last().nextOperation = operation } ?: operation
        }
    }

    private val instances = mutableMapOf<Class<out RoxOperation>, RoxOperation>()

    /**
     * The operation argument is not used; a dirty flag from any step triggers onResultDirty.
     */
    override fun onDirtyFlag(operation: RoxOperation) {
        callback?.onResultDirty()
    }
}
