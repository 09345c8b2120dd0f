/*
 * Hosts the editor's tool panels in one frame. When the menu state's tool stack changes,
 * onToolStackChanged shows the top tool's panel, attaching it the first time, and hides every
 * other attached panel in the stack. The container registers itself as a settings event listener
 * with the StateHandler of its context while it is attached to a window, and unregisters when it
 * is detached.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

/**
 * Shows the panel of the tool on top of the tool stack; the panels below it are hidden.
 */
public class ToolContainer extends FrameLayout {

    public ToolContainer(Context context) {
        this(context, null);
    }

    public ToolContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onToolStackChanged(UiStateMenu menuState) {
        AbstractToolPanel currentTool = menuState.getCurrentTool();
        // A panel below the top keeps its view and state, hidden; it is detached when it leaves the stack.
        for (UiStateMenu.StackData stackData : menuState.getToolStack()) {
            // The check is by identity, so the current tool is skipped; a panel that is not
            // attached has no view to hide.
            if (stackData.toolPanel != currentTool && stackData.toolPanel.isAttached()) {
                stackData.toolPanel.getView().setVisibility(INVISIBLE);
            }
        }
        // The first time a tool becomes current it is attached to this container; after that its
        // existing view is only made visible again.
        if (!currentTool.isAttached()) {
            currentTool.attach(this);
        } else {
            currentTool.getView().setVisibility(VISIBLE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the context has no StateHandler, the stack trace is printed and the container is
        // never registered.
        try {
            StateHandler.findInViewContext(getContext()).registerSettingsEventListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            StateHandler.findInViewContext(getContext()).unregisterSettingsEventListener(this);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            e.printStackTrace();
        }
    }
}
