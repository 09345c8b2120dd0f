/*
 * A text button labeled with a cancel string that, while attached to a window, listens for
 * settings events from the editor's state handler and keeps its UiStateMenu. A click sends a close
 * or cancel notification to that menu, depending on the current panel's id. onToolChanged shows
 * the button only when the current attached tool is cancelable.
 */
package ly.img.android.pesdk.ui.widgets.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;

public class CancelTextButton extends TextView implements View.OnClickListener {

    private UiStateMenu uiStateMenu;
    /**
     * A string resource id, not text; setText resolves it when init runs from each constructor.
     */
    private int cancelText = R.string.pesdk_editor_cancel;

    public CancelTextButton(Context context) {
        super(context);
        init();
    }

    public CancelTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CancelTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setText(cancelText);
        setOnClickListener(this);
    }


    /**
     * If there is no menu state, no current tool, or the tool is not attached, the visibility is
     * left as it was.
     */
    protected void onToolChanged() {
        AbstractToolPanel currentTool = null;
        if (uiStateMenu != null) {
            currentTool = uiStateMenu.getCurrentTool();
        }

        if(currentTool != null && currentTool.isAttached()) {
            setVisibility(
                    currentTool.isCancelable()
                            ? VISIBLE : GONE
            );
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            StateHandler stateHandler = StateHandler.findInViewContext(getContext());
            // Paired with the unregister call in onDetachedFromWindow, so the listener is held
            // only while attached.
            stateHandler.registerSettingsEventListener(this);
            uiStateMenu = stateHandler.getStateModel(UiStateMenu.class);
        } catch (StateHandler.StateHandlerNotFoundException e) {
            // When no handler is found, uiStateMenu stays null, so clicks do nothing.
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

        // Cleared so that clicks after detaching send no notifications.
        uiStateMenu = null;
    }

    @Override
    public void onClick(View v) {
        if (uiStateMenu != null) {
            // On the main menu the button closes the editor, elsewhere it cancels the current tool
            if ("imgly_tool_mainmenu".equals(uiStateMenu.getCurrentPanelData().getId())) {
                uiStateMenu.notifyCloseClicked();
            } else {
                uiStateMenu.notifyCancelClicked();
            }
        }
    }
}
