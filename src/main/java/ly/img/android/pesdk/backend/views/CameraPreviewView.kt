package ly.img.android.pesdk.backend.views

import android.content.Context
import android.util.AttributeSet
import ly.img.android.acs.Camera
import ly.img.android.acs.opengl.textures.GlCameraTexture
import ly.img.android.pesdk.backend.operator.preview.GlCameraDrawOperation
import ly.img.android.pesdk.backend.operator.preview.GlCameraInputCorrectionOperation
import ly.img.android.pesdk.backend.operator.preview.GlFilterOperation
import ly.img.android.pesdk.backend.operator.preview.GlOperator
import ly.img.android.pesdk.backend.views.abstracts.ImgLyUISurfaceView

/**
 * The camera screen's GL view: the camera's preview goes into a [GlCameraTexture], and each new
 * frame is drawn through the preview operations (input correction, live filter, screen).
 */
open class CameraPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImgLyUISurfaceView(context, attrs, defStyleAttr), GlCameraTexture.OnFrameAvailableListener {

    var cameraTexture: GlCameraTexture? = null
        private set

    private var glOperator: GlOperator? = null

    /**
     * False until the open camera sends its preview into the texture (again after it reopens).
     */
    @Volatile
    private var isCameraBound = false

    public override fun glSetup(): Boolean {
        if (width <= 0 || height <= 0) return false
        glOperator?.release()
        cameraTexture = GlCameraTexture()
        isCameraBound = false
        glOperator = GlOperator(stateHandler, width, height).apply {
            setGlOperation(
                GlCameraInputCorrectionOperation::class.java,
                GlFilterOperation::class.java,
                GlCameraDrawOperation::class.java
            )
        }
        return true
    }

    public override fun onDrawGl() {
        val texture = cameraTexture ?: return
        if (!isCameraBound) {
            texture.bindCamera(Camera.getInstance(), this)
            isCameraBound = true
        }
        texture.updateTexture()
        glOperator?.render(texture, true)
    }

    /**
     * The camera was (re)opened: its preview is bound to the texture at the next frame.
     */
    fun onCameraOpened() {
        isCameraBound = false
        render(true)
    }

    override fun onFrameAvailable(texture: GlCameraTexture) {
        render()
    }
}
