/*
 * Drives a color-choosing panel made of a horizontal list of color items, a color picker that
 * slides in from below, and a pipette mode kept in ColorPipetteState. currentColor is seeded from
 * the subclass's getColor on attach and is updated by list clicks, picker changes and pipette
 * sampling. It is written back through setColor when the panel closes without revert. Clicking the
 * item that is already current toggles the picker, and pipette edit mode is on only while a
 * pipette item is current and the picker is hidden. Subclasses supply the item list and the read
 * and write of the color.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import ly.img.android.pesdk.backend.model.state.ColorPipetteState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.R;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.panels.item.ColorPipetteItem;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.ui.widgets.colorpicker.ColorPickerView;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;

/**
 * A {@link ToolPanel} implementation that manages UI-Flow and
 * View-builds for color changing
 */
public abstract class ColorOptionToolPanel extends AbstractToolPanel implements
        DataSourceListAdapter.OnItemClickListener<ColorItem>,
        ColorPickerView.OnColorChanged {
    private static final int LAYOUT = R.layout.imgly_panel_tool_color;
    private ColorPickerView colorPicker;
    private ColorPipetteState colorPipetteState;
    /**
     * The last clicked item, or null before any click, so the first click can never toggle the
     * picker.
     */
    private ColorItem currentColorConfig = null;
    private DataSourceListAdapter listAdapter;
    private HorizontalListView listView;
    private boolean colorPickerIsVisible = false;
    /**
     * The working color that onBeforeDetach commits, which is why every path that applies a color
     * also stores it here.
     */
    private int currentColor = 0;

    public ColorOptionToolPanel(StateHandler stateHandler) {
        super(stateHandler);
        colorPipetteState = getStateHandler().getSettingsModel(ColorPipetteState.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected void onAttached(Context context, View panelView) {
        super.onAttached(context, panelView);
        // Read before the list is built because setSelection matches list items against this
        // value.
        currentColor = getColor();

        listView = (HorizontalListView) panelView.findViewById(R.id.optionList);
        colorPicker = (ColorPickerView) panelView.findViewById(R.id.colorPicker);

        if (colorPicker != null) {
            // The picker starts hidden and shifted down by its own height, which is the position
            // toggleColorPicker slides it up from.
            colorPicker.setTranslationY(colorPicker.getHeight());
            colorPicker.setVisibility(View.GONE);
            colorPicker.setListener(this);
        }
        if (listView != null) {
            listAdapter = new DataSourceListAdapter();
            listAdapter.setData(getColorList());
            listAdapter.setOnItemClickListener(this);

            listView.setAdapter(listAdapter);
            setSelection();
        }
    }

    @Override
    protected int onBeforeDetach(View panelView, boolean revert) {
        // On confirm, the last working color is applied once more. On revert nothing is applied,
        // and pipette edit mode is switched off in both cases.
        if (!revert) {
            setColor(currentColor);
        }
        colorPipetteState.setInEditMode(false);
        return super.onBeforeDetach(panelView, revert);
    }

    /**
     * Selects the first item whose color equals currentColor, skipping pipette items even when
     * their color matches, and clears the selection when nothing matches. For example, with a red
     * pipette item listed before a red color item, the red color item is selected.
     */
    private void setSelection() {
        boolean found = false;
        for (ColorItem colorConfig : getColorList()) {
            if (colorConfig.getData().getColor() == currentColor && !(colorConfig instanceof ColorPipetteItem)) {
                found = true;
                listAdapter.setSelection(colorConfig);
                break;
            }
        }
        if (!found) {
            listAdapter.setSelection(null);
        }
    }

    @Override
    protected Animator createShowAnimator(View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(panelView, "translationY", listView.getHeight(), 0));

        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View panelView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(panelView, "alpha", 1, 0),
                ObjectAnimator.ofFloat(panelView, "translationY", 0, listView.getHeight()));
        animatorSet.addListener(new SetHardwareAnimatedViews(panelView));

        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    protected void onDetached() {

    }

    /**
     * Flips the picker flag and animates from the picker's current translation, so a toggle during
     * a running slide carries on from where the picker is. When the picker is shown, a current
     * pipette item leaves edit mode. When it is hidden, the pipette item returns to edit mode and
     * the picker becomes GONE only after the slide ends.
     */
    private void toggleColorPicker() {
        colorPickerIsVisible = !colorPickerIsVisible;
        AnimatorSet animatorSet = new AnimatorSet();

        if (colorPickerIsVisible) {
            if (currentColorConfig instanceof ColorPipetteItem) {
                colorPipetteState.setInEditMode(false);
            }
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(colorPicker, "translationY", colorPicker.getTranslationY(), 0));

        } else {
            if (currentColorConfig instanceof ColorPipetteItem) {
                colorPipetteState.setInEditMode(true);
            }
            animatorSet.playTogether(ObjectAnimator.ofFloat(colorPicker, "translationY",
                    colorPicker.getTranslationY(), colorPicker.getHeight()));
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    colorPicker.setVisibility(View.GONE);
                }
            });
        }

        // Set to visible in both branches so the slide-out can be seen before the end listener
        // hides it.
        colorPicker.setVisibility(View.VISIBLE);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    public void onItemClick(ColorItem entity) {
        // This compares against the previous item before currentColorConfig is overwritten, so
        // only a second click on the same item toggles the picker.
        if (entity.equals(currentColorConfig)) {
            toggleColorPicker();
        }

        currentColorConfig = entity;
        currentColor = entity.getData().getColor();
        setColor(currentColor);

        // The picker is kept in step with the list so that opening it shows the clicked item's
        // color.
        colorPicker.setSelectedColor(currentColor);
        listView.scrollItemToVisibleArea(entity);

        // The check uses the flag after any toggle above, so a second click that opens the picker
        // turns pipette mode off. With a stored pipette position, that position is restored and
        // the color marked dirty before edit mode starts.
        if (entity instanceof ColorPipetteItem && !colorPickerIsVisible) {
            ColorPipetteItem pipetteItem = (ColorPipetteItem) entity;
            if (pipetteItem.hasLastPipettePosition()) {
                colorPipetteState.setPosition(
                        pipetteItem.getPipettePositionX(),
                        pipetteItem.getPipettePositionY());
                colorPipetteState.setColorDirtyFlag();
            }
            colorPipetteState.setInEditMode(true);
        } else {
            colorPipetteState.setInEditMode(false);
        }
    }

    /**
     * Applies the smoothed sample immediately but stores getColor as the working color, so the
     * detach commit uses getColor rather than getSmoothColor. Outside edit mode nothing changes.
     */
    protected void setPipetteColor() {
        if (colorPipetteState.isInEditMode()) {
            setColor(colorPipetteState.getSmoothColor());
            currentColor = colorPipetteState.getColor();
        }
    }

    /**
     * Applies the picked color live and keeps it for the detach commit. The list selection and
     * currentColorConfig stay as they were.
     */
    @Override
    public void onColorPickerSelection(int color) {
        setColor(color);
        currentColor = color;
    }

    /**
     * @return return the ArrayList that provides all available options
     */
    public abstract ArrayList<ColorItem> getColorList();

    /**
     * @param color the color that interact with the ToolPanel
     */
    public abstract void setColor(int color);

    /**
     * @return get the current interacting color
     */
    public abstract int getColor();
}
