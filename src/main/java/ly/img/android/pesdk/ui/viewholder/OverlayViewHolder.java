/*
 * Adds an intensity label to the default overlay cell. The isSelected field mirrors the state last
 * passed to setSelectedState. onValueChanged writes the overlay intensity as a percentage only
 * while that field is true, for example 0.5 as "50%".
 */
package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import ly.img.android.pesdk.backend.model.state.OverlaySettings;
import ly.img.android.pesdk.ui.overlay.R;

/**
 * An overlay in the overlay list; while selected it shows the overlay's intensity in percent.
 */
public class OverlayViewHolder extends DefaultViewHolder {
    private final TextView valueView;
    /**
     * Kept here because onValueChanged needs the selection and reads it from this field.
     */
    private boolean isSelected = false;

    public OverlayViewHolder(View itemView) {
        super(itemView);
        valueView = (TextView) itemView.findViewById(R.id.value);
    }

    @Override
    public void setSelectedState(boolean isSelected) {
        super.setSelectedState(isSelected);
        this.isSelected = isSelected;
        // Deselecting clears the label so an unselected cell shows no stale percentage; the null
        // checks allow layouts without a value view.
        if (!isSelected && valueView != null) {
            valueView.setText("");
        }
    }

    protected void onValueChanged(OverlaySettings settings) {
        if (isSelected && valueView != null) {
            valueView.setText(Math.round(settings.getIntensity() * 100) + "%");
        }
    }
}
