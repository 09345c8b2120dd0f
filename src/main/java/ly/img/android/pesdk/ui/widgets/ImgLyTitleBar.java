/*
 * A title bar built entirely in code: a cancel button, a centred title taking the remaining width,
 * and an accept button. On attach it fetches UiStateMenu from the StateHandler in its context and
 * registers itself for settings events; before that and after detach the menu state is null and
 * clicks do nothing. Both click handlers ask isInMainMenu whether the current tool is a
 * MenuToolPanel. In the main menu they send the close or save notice, and in a tool the cancel or
 * accept notice. updateButtons adjusts the buttons on attach and on menu state enter and leave.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.panels.AbstractToolPanel;
import ly.img.android.pesdk.ui.panels.MenuToolPanel;

/**
 * The bar above the editor: on the main menu it closes the editor or saves the result, in a tool
 * it cancels or accepts the tool.
 */
public class ImgLyTitleBar extends LinearLayout {
    private final ImageButton cancelButton;
    private final ImageButton acceptButton;
    private final TextView titleView;
    /**
     * Null while detached; both click handlers and updateButtons check it first.
     */
    private UiStateMenu menuState = null;

    public ImgLyTitleBar(Context context) {
        this(context, null);
    }

    public ImgLyTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImgLyTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        cancelButton = new ImageButton(context);
        cancelButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        cancelButton.setContentDescription(context.getString(R.string.pesdk_editor_cancel));
        cancelButton.setBackground(null);
        cancelButton.setOnClickListener(v -> onCancelClicked());
        addView(cancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all the space left between the two buttons.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        acceptButton = new ImageButton(context);
        acceptButton.setImageResource(android.R.drawable.ic_menu_save);
        acceptButton.setBackground(null);
        acceptButton.setOnClickListener(v -> onAcceptClicked());
        addView(acceptButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public View getAcceptButton() {
        return acceptButton;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    private boolean isInMainMenu() {
        // Without a menu state the bar counts as being in the main menu.
        return menuState == null || menuState.getCurrentTool() instanceof MenuToolPanel;
    }

    protected void onCancelClicked() {
        if (menuState == null) {
            return;
        }
        if (isInMainMenu()) {
            menuState.notifyCloseClicked();
        } else {
            menuState.notifyCancelClicked();
        }
    }

    protected void onAcceptClicked() {
        if (menuState == null) {
            return;
        }
        if (isInMainMenu()) {
            menuState.notifySaveClicked();
        } else {
            menuState.notifyAcceptClicked();
        }
    }

    protected void onMenuStateEnter() {
        updateButtons();
    }

    protected void onMenuStateLeave() {
        updateButtons();
    }

    private void updateButtons() {
        if (menuState == null) {
            return;
        }
        boolean main = isInMainMenu();
        AbstractToolPanel currentTool = menuState.getCurrentTool();
        // In a tool that cannot be cancelled the button turns INVISIBLE rather than GONE, so it
        // keeps its width and the title does not shift sideways.
        cancelButton.setVisibility(main || currentTool.isCancelable() ? VISIBLE : INVISIBLE);
        // The accept button shows a save icon in the main menu and a checked box in a tool.
        acceptButton.setImageResource(main ? android.R.drawable.ic_menu_save : android.R.drawable.checkbox_on_background);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            StateHandler stateHandler = StateHandler.findInViewContext(getContext());
            // The menu state is set before updateButtons, which returns early while it is null.
            menuState = stateHandler.getStateModel(UiStateMenu.class);
            stateHandler.registerSettingsEventListener(this);
            updateButtons();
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
        // Cleared so that clicks on a detached bar are ignored rather than sent to the old menu
        // state.
        menuState = null;
    }
}
