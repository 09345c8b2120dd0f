package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.opengl.textures.GlFrameBufferTexture;
import ly.img.android.opengl.textures.GlTexture;

/**
 * The last step of a preview chain: it draws either to the screen (the bound target) or, when
 * the result is needed as a texture, into a frame buffer of the stage size.
 */
public abstract class GlScreenOperation extends GlOperation {

    private GlFrameBufferTexture frameBufferTexture;

    /**
     * @param renderToScreen true to draw to the bound target (the result is null), false to draw
     *                       into a frame buffer texture and return it.
     */
    public GlTexture render(GlTexture texture, boolean renderToScreen) {
        if (needSetup) {
            glSetup();
            needSetup = false;
        }
        if (frameBufferTexture == null) {
            frameBufferTexture = new GlFrameBufferTexture(stageWidth, stageHeight);
        }
        frameBufferTexture.changeSize(stageWidth, stageHeight);
        return doOperation(texture, !renderToScreen, frameBufferTexture);
    }

    /**
     * @param isLastCall true if the result must go into the frame buffer texture and be returned.
     */
    public abstract GlTexture doOperation(GlTexture texture, boolean isLastCall, GlFrameBufferTexture frameBufferTexture);

    @Override
    protected GlTexture doOperation(GlTexture sourceTexture) {
        return render(sourceTexture, false);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        frameBufferTexture = null;
    }
}
