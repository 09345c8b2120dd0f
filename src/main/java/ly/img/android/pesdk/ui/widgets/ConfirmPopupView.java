/*
 * Builds a full-screen confirm dialog in code: a translucent backdrop holding a dark box with a
 * message and Cancel and OK buttons. show adds it to a given view group. dismiss removes it and
 * then reports the choice to the listener, and both buttons route through dismiss. The static
 * onBackPressed lets a caller hand back presses to whichever popup is open in its root view, and
 * subclasses change the text through getMessage and can reach the protected views.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ly.img.android.pesdk.ui.R;

/**
 * A popup over the editor that asks the user to confirm; it answers its listener once.
 */
public class ConfirmPopupView extends FrameLayout {

    public interface ConfirmListener {
        void onResult(boolean confirm);
    }

    private ConfirmListener listener = null;
    protected final TextView messageView;
    protected final Button confirmButton;
    protected final Button cancelButton;

    public ConfirmPopupView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        // Being clickable, the full-screen backdrop takes the touches that would otherwise reach
        // the views underneath it.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.DKGRAY);
        // 16 dp converted to pixels; at a density of 2 that is 32 px.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        // getMessage runs inside this constructor, so an override must return its string resource
        // without using its own subclass's fields, which are not yet assigned.
        messageView.setText(getMessage());
        box.addView(messageView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> dismiss(false));
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(v -> dismiss(true));
        buttons.addView(confirmButton);
        box.addView(buttons);

        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected int getMessage() {
        return R.string.imgly_popup_close_editor_message;
    }

    /**
     * Returns this so the call can be chained between construction and show.
     */
    public ConfirmPopupView setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the popup over the given view group.
     */
    public void show(View root) {
        ((ViewGroup) root).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Removes the popup and answers the listener.
     */
    public void dismiss(boolean confirm) {
        // A popup that is not attached, including one already dismissed, returns here without
        // calling the listener, so a double tap answers only once per show.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent == null) {
            return;
        }
        // The view is removed before the listener runs, so the listener already sees it gone from
        // the hierarchy.
        parent.removeView(this);
        if (listener != null) {
            listener.onResult(confirm);
        }
    }

    /**
     * Dismisses an open popup in the root, as not confirmed.
     *
     * @return true if a popup was open, so the back press is used up
     */
    public static boolean onBackPressed(View root) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // Children are scanned from last to first, so the most recently added popup is the one
            // dismissed, and only one is dismissed per back press.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (child instanceof ConfirmPopupView) {
                    ((ConfirmPopupView) child).dismiss(false);
                    return true;
                }
            }
        }
        return false;
    }
}
