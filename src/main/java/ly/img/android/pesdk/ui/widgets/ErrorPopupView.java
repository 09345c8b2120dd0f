package ly.img.android.pesdk.ui.widgets;

import android.content.Context;

import ly.img.android.pesdk.ui.R;

/**
 * A popup that tells the source could not be loaded; confirming it closes the editor.
 */
public class ErrorPopupView extends ConfirmPopupView {

    public ErrorPopupView(Context context) {
        super(context);
        cancelButton.setVisibility(GONE);
    }

    @Override
    protected int getMessage() {
        return R.string.imgly_popup_load_error_message;
    }
}
