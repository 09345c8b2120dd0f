/*
 * Base class for GL render steps. render runs glSetup once per GL context, checks whether the
 * source texture changed and then delegates to doOperation. setSize and bindStateHandler are
 * expected before the first render, because subclasses size their frame buffers and read settings
 * from them. flagAsDirty marks the operation for redraw and notifies the registered Callback,
 * which GlOperator passes on as a changed result.
 */
package ly.img.android.pesdk.backend.operator.preview;

import ly.img.android.opengl.canvas.GlObject;
import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

public abstract class GlOperation extends GlObject
{
    protected int stageWidth;
    protected int stageHeight;
    /**
     * These fields are volatile, so flags set on another thread are seen by the rendering thread.
     */
    private volatile boolean isDirty = true;
    private volatile boolean hasDirtyRedrawRequest = true;
    private volatile boolean isSourceDirty = true;
    private Callback callback;
    protected boolean needSetup = true;
    /**
     * Starting at -1 makes the first render always count as a source change.
     */
    private int lastSourceTextureHandle = -1;
    private long lastSourceTextureChangeCount = -1;


    protected GlOperation()
    {

    }

    @Override
    public void onRelease()
    {
        callback = null;
        // Resetting needSetup makes the next render run glSetup again for a new context.
        needSetup = true;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }

    public GlTexture render(GlTexture sourceTexture)
    {
        if (needSetup)
        {
            glSetup();
            needSetup = false;
        }
        // A null source is tracked as handle 0 and count 0, so switching between null and a real
        // texture still counts as a change.
        int newTextureHandle = sourceTexture != null ? sourceTexture.getTextureHandle() : 0;
        long newCount = sourceTexture == null ? 0 : sourceTexture.getChangeCount();
        if (lastSourceTextureChangeCount != newCount || lastSourceTextureHandle != newTextureHandle)
        {
            isSourceDirty = true;
            isDirty = true;
        }
        lastSourceTextureHandle = newTextureHandle;
        lastSourceTextureChangeCount = newCount;
        return doOperation(sourceTexture);
    }

    public void setSize(int stageWidth, int stageHeight)
    {
        this.stageWidth = stageWidth;
        this.stageHeight = stageHeight;
    }

    protected abstract void glSetup();

    public abstract void bindStateHandler(StateHandler stateHandler);

    protected abstract GlTexture doOperation(GlTexture sourceTexture);

    public void flagAsDirty()
    {
        // Records that a redraw was requested while the operation was already dirty.
        hasDirtyRedrawRequest |= isDirty;
        isDirty = true;
        // The callback is read once into a local, so a concurrent setCallback(null) cannot clear
        // it between the check and the call.
        Callback callback = this.callback;
        if (callback != null)
        {callback.onDirtyFlag(this); }
    }


    /**
     * Callback interface for {@link GlOperation}
     */
    public interface Callback
    {
        void onDirtyFlag(GlOperation operation);
    }

    public boolean isDirty()
    {
        return isDirty;
    }

    @Override
    public String toString()
    {
        return "GlOperation{" +
          "id=" + getClass().getName() +
          '}';
    }

}
