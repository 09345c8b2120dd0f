/*
 * Holds a set of GlOperation instances and runs a texture through them in the set's iteration
 * order, each output feeding the next operation. Operations are created by reflection from class
 * names or Class objects. Each one is wired to the shared StateHandler, the stage size and this
 * operator as its callback, and registered for settings events; release undoes this. When any
 * operation flags itself dirty, onDirtyFlag tells this operator's own Callback that the rendered
 * result is out of date.
 */
package ly.img.android.pesdk.backend.operator.preview;

import android.util.Log;

import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.utils.CallSet;

public class GlOperator implements GlOperation.Callback
{

    private CallSet<GlOperation> glOperationSet = new CallSet<GlOperation>()
    {

    };

    private StateHandler stateHandler;

    private int stageWidth;
    private int stageHeight;
    private Callback callback;

    public GlOperator(StateHandler stateHandler, int stageWidth, int stageHeight)
    {
        this.stateHandler = stateHandler;
        this.stageWidth = stageWidth;
        this.stageHeight = stageHeight;
    }

    public void setCallback(Callback callback)
    {
        this.callback = callback;
    }


    /**
     * Each operation's GL context is released and its event registration removed before the set is
     * cleared, so a released operation no longer receives settings events.
     */
    public void release()
    {
        for (GlOperation operation : glOperationSet)
        {
            operation.releaseGlContext();
            stateHandler.unregisterSettingsEventListener(operation);
        }
        glOperationSet.clear();
    }

    public StateHandler getStateHandler()
    {
        return stateHandler;
    }

    public GlTexture render(GlTexture onTickTexture, boolean renderToScreen)
    {
        GlTexture texture = onTickTexture;

        for (GlOperation operation : glOperationSet)
        {
            // Screen operations are also told whether this render targets the screen; other
            // operations get only the texture.
            if (operation instanceof GlScreenOperation)
            {
                texture = ((GlScreenOperation) operation).render(texture, renderToScreen);
            } else
            {
                texture = operation.render(texture);
            }
        }

        // With an empty set, the tick texture is returned as it is.
        return texture;
    }

    /**
     * Unlike the Class overload, this one does not release existing operations, so the named
     * operations are appended to the current set.
     */
    public final void setGlOperation(String... operations)
    {
        for (String operationName : operations)
        {
            GlOperation operation = null;
            try
            {
                Class<?> tmpClass =
                  Class.forName(operationName, true, GlOperation.class.getClassLoader());
                Object tempObj = tmpClass.newInstance();
                if (tempObj instanceof GlOperation)
                {
                    operation = (GlOperation) tempObj;
                } else
                {
                    throw new RuntimeException("GlOperation: \"" +
                      operationName +
                      "\" do not extend ly.img.android.pesdk.backend.operator.preview");
                }
            } catch (ClassNotFoundException e)
            {
                // A missing class is only logged and skipped, while a class that is not a
                // GlOperation throws.
                Log.i("PESDK", "Info: " + "\"" + operationName + "\" not found");
            } catch (IllegalAccessException e)
            {
                // Access and instantiation failures print a stack trace and leave operation null,
                // so that name is skipped.
                e.printStackTrace();
            } catch (InstantiationException e)
            {
                e.printStackTrace();
            }

            if (operation != null)
            {
                add(operation);
            }
        }
    }

    @SafeVarargs
    public final void setGlOperation(Class<? extends GlOperation>... operations)
    {
        // Replaces the whole set: existing operations are released first, and any instantiation
        // failure is rethrown as a RuntimeException. Operations added before the failure stay in
        // the set.
        release();
        for (Class<? extends GlOperation> operationName : operations)
        {
            GlOperation operation;
            try
            {
                operation = operationName.newInstance();
            } catch (InstantiationException e)
            {
                throw new RuntimeException(e);
            } catch (IllegalAccessException e)
            {
                throw new RuntimeException(e);
            }
            add(operation);
        }
    }

    private void add(GlOperation operation)
    {
        // Settings and size are set before the operation can be rendered. Registering with the
        // StateHandler lets settings events reach it.
        operation.bindStateHandler(stateHandler);
        operation.setSize(stageWidth, stageHeight);
        operation.setCallback(this);
        stateHandler.registerSettingsEventListener(operation);
        glOperationSet.add(operation);
    }

    @Override
    public void onDirtyFlag(GlOperation operation)
    {
        // A local copy keeps the null check valid against a concurrent setCallback.
        Callback callback = this.callback;
        if (callback != null)
        {callback.onResultDirty(); }
    }

    public interface Callback
    {
        void onResultDirty();
    }
}
