package ly.img.android.pesdk.backend.operator.rox

import ly.img.android.opengl.textures.GlTexture
import ly.img.android.pesdk.backend.operator.rox.models.RequestI
import ly.img.android.pesdk.backend.operator.rox.models.Requested
import ly.img.android.pesdk.backend.operator.rox.models.ResultI

/**
 * An operation that renders with GL into a texture.
 */
abstract class RoxGlOperation : RoxOperation() {

    private var isIncomplete = false

    /**
     * Called once per GL context before the first render, after the SetupInit values are made.
     */
    protected open fun glSetup(): Boolean = true

    override fun setup() {
        glSetup()
    }

    /**
     * Renders the request; the returned texture is the result (null for none).
     */
    protected abstract fun doOperation(requested: Requested): GlTexture?

    override fun doOperation(requested: Requested, result: ResultI) {
        isIncomplete = false
        doOperation(requested)?.let { result.setResult(it) }
        result.isComplete = !isIncomplete
    }

    /**
     * Declares the frame being rendered as not finished; the result is marked incomplete.
     */
    fun flagAsIncomplete() {
        isIncomplete = true
    }

    override fun requestSourceAsTexture(requestI: RequestI): GlTexture =
        super.requestSourceAsTexture(requestI)!!

    override fun requestSourceAsTexture(dependOn: Requested, block: (RequestI) -> Unit): GlTexture =
        super.requestSourceAsTexture(dependOn, block)!!
}
