/*
 * Lets the user type text and pick a color for a text-design layer. If a TextDesignLayerSettings
 * is selected when the panel attaches, the panel edits it; otherwise it creates a new layer when
 * the panel detaches. onAttached binds the views, preloads the text and color, and registers a
 * global layout listener through checkKeyboardHeight. onGlobalLayout then shifts the action bar,
 * color list and content out from under the soft keyboard and sizes the edit field's line count to
 * the visible height. The show animation opens the keyboard when it ends. onBeforeDetach removes
 * the listener, hides the keyboard, saves the color and, unless reverting, commits the text
 * through onTextChanged.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.InputFilter;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ly.img.android.PESDK;
import ly.img.android.pesdk.backend.model.chunk.RectRecycler;
import ly.img.android.pesdk.backend.model.config.ColorAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.TextDesignLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.text.TextInBoundsDrawer;
import ly.img.android.pesdk.backend.text_design.layout.TextDesign;
import ly.img.android.pesdk.ui.adapter.DataSourceListAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigTextDesign;
import ly.img.android.pesdk.ui.model.state.UiStateMenu;
import ly.img.android.pesdk.ui.model.state.UiStateTextDesign;
import ly.img.android.pesdk.ui.panels.item.ColorItem;
import ly.img.android.pesdk.ui.text_design.R;
import ly.img.android.pesdk.ui.utils.ViewUtils;
import ly.img.android.pesdk.utils.SetHardwareAnimatedViews;
import ly.img.android.pesdk.utils.VectorUtils;

/**
 * Acts as its own global layout listener, which is added and removed only in checkKeyboardHeight;
 * any editor action closes the panel by going back one menu step.
 */
public class TextDesignToolPanel extends AbstractToolPanel implements ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener {

    public static final String TOOL_ID = "imgly_tool_text_design";
    private static final int LAYOUT = R.layout.imgly_panel_tool_text_design;

    private EditText editText;
    private TextInBoundsDrawer textMeasure;
    private View actionBar = null;
    private View contentView = null;
    /**
     * Starts at 0, is set from the edited layer or the last used color, is changed by color list
     * clicks, and is only written to the layer and UI state in onBeforeDetach.
     */
    private int selectedColor = 0;

    private View blurView;
    private RecyclerView colorList;

    private DataSourceListAdapter colorAdapter;
    /**
     * Non-null only when the panel opened with a text-design layer selected; onTextChanged uses it
     * to choose between updating an existing layer and creating a new one.
     */
    private TextDesignLayerSettings currentDesignSettings;

    private UiConfigTextDesign uiConfig;
    private LayerListSettings layerSettings;

    private View panelView;

    public TextDesignToolPanel(StateHandler stateHandler) {
        super(stateHandler);

        uiConfig = stateHandler.getStateModel(UiConfigTextDesign.class);
        layerSettings = stateHandler.getSettingsModel(LayerListSettings.class);
    }

    @Override
    protected int getLayoutResource() {
        return LAYOUT;
    }

    @Override
    protected void onAttached(Context context, View view) {
        super.onAttached(context, view);

        panelView = view;

        // Looked up from the root view because the action bar lies outside this panel's layout; it
        // can be null, and later code checks for that.
        actionBar = view.getRootView().findViewById(R.id.imglyActionBar);
        editText = view.findViewById(R.id.textInputField);
        blurView = view.findViewById(R.id.rootView);
        colorList = view.findViewById(R.id.rv_text_colors);
        contentView = view.findViewById(R.id.contentView);

        // Five lines is only a starting value; onGlobalLayout replaces the min and max line counts
        // once the visible height is known.
        editText.setSingleLine(false);
        editText.setLines(5);


        // The array holds only the emoji filter, so setFilters drops any filters the layout had
        // defined.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = TextInBoundsDrawer.getEditTextFilterEmoji();
        editText.setFilters(filterArray);


        // is Edit or create
        LayerListSettings.LayerSettings selected = layerSettings.getSelected();
        // Edit mode copies the layer's text and color; create mode starts with empty text and the
        // last used color.
        if (selected instanceof TextDesignLayerSettings) {
            currentDesignSettings = (TextDesignLayerSettings) selected;
            editText.setText(currentDesignSettings.getText());
            selectedColor = currentDesignSettings.getColor();
        } else {
            UiStateTextDesign uiStateTextDesign = getStateHandler().getStateModel(UiStateTextDesign.class);
            selectedColor = uiStateTextDesign.getLatestUsedTextColor();

        }
        // Puts the cursor after any preloaded text.
        editText.setSelection(editText.getText().length());
        // End edit create

        checkKeyboardHeight(true);

        textMeasure = new TextInBoundsDrawer();

        // The paint takes the field's typeface and text size, so the line height read in
        // onGlobalLayout matches what the field draws.
        TextPaint paint = textMeasure.getPaint();
        paint.setTypeface(this.editText.getTypeface());
        paint.setTextSize(this.editText.getTextSize());

        colorAdapter = new DataSourceListAdapter();

        colorAdapter.setData(uiConfig.getTextColorList());
        // Preselects the first list item whose color equals selectedColor; if no item matches, for
        // example with the initial 0, nothing is highlighted.
        for (ColorItem colorItem : uiConfig.getTextColorList()) {
            ColorAsset colorAsset = colorItem.getData();
            if (colorAsset.getColor() == selectedColor) {
                colorAdapter.setSelection(colorItem);
                break;
            }
        }
        colorList.setAdapter(colorAdapter);

        // A click only records the color; the layer changes on detach.
        colorAdapter.setOnItemClickListener((DataSourceListAdapter.OnItemClickListener<ColorItem>) entity -> {
            selectedColor = entity.getData().getColor();
        });
    }

    @Override
    protected Animator createShowAnimator(View view) {
        // Fades blurView in and slides it up from one full height below its place.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(blurView, "alpha", 0, 1),
                ObjectAnimator.ofFloat(blurView, "translationY", blurView.getHeight(), 0)
        );
        animatorSet.addListener(new SetHardwareAnimatedViews(blurView));
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            // Set on cancel so that onAnimationEnd, which also runs after a cancel, hides the
            // keyboard instead of showing it.
            boolean isCanceld = false;

            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationCancel(Animator animation) {
                isCanceld = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                switchKeyboardVisibility(!isCanceld);
            }
        });
        return animatorSet;
    }

    @Override
    protected Animator createExitAnimator(View view) {
        // Fades the whole panel view out and slides it down by its own height.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                ObjectAnimator.ofFloat(view, "translationY", 0, view.getHeight())
        );
        animatorSet.addListener(new SetHardwareAnimatedViews(view));
        animatorSet.setDuration(300);
        return animatorSet;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Consumes every editor action, including Enter, by stepping the menu back one level; the
        // text is then committed in onBeforeDetach.
        getStateHandler().getStateModel(UiStateMenu.class).goBackwards(false);
        return true;
    }

    /**
     * Always removes the listener first so it is never registered twice. true re-adds it; false
     * resets the translations that onGlobalLayout applied. Nothing happens before panelView is set
     * in onAttached.
     */
    public void checkKeyboardHeight(boolean checkKeyboard) {

        if (panelView != null) {
            // The removal method was renamed in API 16, so older devices call the deprecated name.
            if (Build.VERSION.SDK_INT >= 16) {
                panelView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            } else {
                //noinspection deprecation
                panelView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }

            if (checkKeyboard) {
                panelView.getViewTreeObserver().addOnGlobalLayoutListener(this);
            } else {
                editText.setTranslationY(0);
                if (actionBar != null) {
                    actionBar.setTranslationY(0);
                }
            }
        }
    }


    @Override
    public void onGlobalLayout() {
        if (panelView != null) {
            // When the keyboard is shown, the visible display frame shrinks, and every later
            // offset is measured against this rectangle.
            Rect screenVisibleRect = ViewUtils.obtainScreenVisibleDisplayFrame(panelView.getRootView());

            int[] panelScreenRenderBounds = new int[2];
            panelView.getLocationOnScreen(panelScreenRenderBounds);

            // If the panel starts above the visible frame's top, that gap is counted as the status
            // bar height.
            final int statusBarHeight = panelScreenRenderBounds[1] < screenVisibleRect.top ? screenVisibleRect.top : 0;
            panelScreenRenderBounds[1] += statusBarHeight;

            if (editText != null && actionBar != null && contentView != null) {
                // The content area gets whatever visible height remains after the action bar.
                contentView.getLayoutParams().height = screenVisibleRect.height() - actionBar.getHeight();
                contentView.invalidate();

                final float screenActionBarTop = ViewUtils.getOriginScreenViewY(actionBar);
                final float screenActionBarBottom = actionBar.getHeight() + screenActionBarTop;
                // Positive when the bar reaches below the visible bottom; for example, a bar
                // bottom at 1900 and a visible bottom at 1200 give 700, so the bar moves up by
                // 700. A bar that is already visible gives a negative value, which max clamps to
                // no shift.
                final float heightScreenActionBarBottom = screenActionBarBottom - screenVisibleRect.bottom;

                actionBar.setTranslationY(-Math.max(0f, heightScreenActionBarBottom));
                // Gives the shifted bar's vertical span, together with the visible rectangle, to
                // cutVerticalIntersection, and the color list step below reads the rectangle
                // afterwards.
                VectorUtils.cutVerticalIntersection(screenVisibleRect,
                        actionBar.getTranslationY() + screenActionBarTop,
                        actionBar.getTranslationY() + screenActionBarBottom
                );

                // Same lift as for the action bar, measured against the rectangle that the
                // previous step changed.
                final float screenColorListTop = ViewUtils.getOriginScreenViewY(colorList);
                final float screenColorListBottom = colorList.getHeight() + screenColorListTop;
                final float heightScreenColorListBottom = screenColorListBottom - screenVisibleRect.bottom;

                colorList.setTranslationY(-Math.max(0f, heightScreenColorListBottom));
                VectorUtils.cutVerticalIntersection(screenVisibleRect,
                        colorList.getTranslationY() + screenColorListTop,
                        colorList.getTranslationY() + screenColorListBottom
                );


                final float screenContentTop = ViewUtils.getOriginScreenViewY(contentView);
                // Only when the action bar sits in the upper half of the visible area is the
                // content pushed down to start below the bar's bottom; for example, a bar bottom
                // at 200 and a content top at 150 give a shift of 50.
                if (screenActionBarTop < screenVisibleRect.centerY()) {
                    contentView.setTranslationY(
                            Math.max(0f, screenActionBarBottom - screenContentTop)
                    );
                }


                // Calculate the max line count
                float availableHeight = screenVisibleRect.height() - actionBar.getHeight();
                float lineHeight = textMeasure.getUnsafeLineHeight();


                // The cast truncates, so a partial line is dropped; for example, 900 px available
                // with 60 px lines gives 15 lines.
                final int newLineCount = (int) (availableHeight / lineHeight);

                if (Build.VERSION.SDK_INT >= 16) {
                    // Lines are set only when the count changes, because each change requests a
                    // new layout, which calls this listener again.
                    if (newLineCount != editText.getMaxLines()) {
                        editText.setMinLines(newLineCount);
                        editText.setMaxLines(newLineCount);
                    }
                } else {
                    // getMaxLines does not exist below API 16, so older devices always apply the
                    // count, after a one-second delay.
                    editText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editText.setMinLines(newLineCount);
                            editText.setMaxLines(newLineCount);
                        }
                    }, 1000);
                }

            }

            // Returns the rectangle from ViewUtils to the recycler pool, so it must not be used
            // after this line.
            RectRecycler.recycle(screenVisibleRect);
        }

    }

    @Override
    protected int onBeforeDetach(View view, boolean revertChanges) {
        super.onBeforeDetach(view, revertChanges);

        // Reverting clears the layer selection and leaves the layer's text and color untouched.
        if (revertChanges) {
            layerSettings.setSelected(null);
        }

        // Slides blurView down from its current offset by its measured height; this runs alongside
        // the base class's detach work.
        if (blurView != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(blurView, "translationY", blurView.getTranslationY(), blurView.getMeasuredHeight())
            );
            animatorSet.addListener(new SetHardwareAnimatedViews(view));
            animatorSet.setDuration(300);
            animatorSet.start();
        }

        // Removes the layout listener and resets the translations before the keyboard closes, so
        // the layout change from closing no longer moves the views.
        checkKeyboardHeight(false);
        switchKeyboardVisibility(false);
        UiStateTextDesign uiStateTextDesign = getStateHandler().getStateModel(UiStateTextDesign.class);
        // Saved as the last used color even when changes are reverted.
        uiStateTextDesign.setTextColor(selectedColor);
        if (!revertChanges && editText != null) {
            String text = editText.getText().toString().trim();
            onTextChanged(text, selectedColor);
        }

        // Matches the 300 ms slide-out above.
        return 300;
    }

    @Override
    protected void onDetached() {
        // Finds the action bar again from the root view and clears the lift that onGlobalLayout
        // may have set.
        View title = panelView != null ? panelView.getRootView() : null;
        View actionBar = title != null ? title.findViewById(R.id.imglyActionBar) : null;
        if (actionBar != null) {
            actionBar.setTranslationY(0);
        }
    }

    /**
     * Focus is requested before showSoftInput, which needs a focused view; hiding works through
     * the field's window token.
     */
    private void switchKeyboardVisibility(boolean visible) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager)
                    PESDK.getAppSystemService(Context.INPUT_METHOD_SERVICE);

            if (visible) {
                editText.requestFocusFromTouch();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Non-empty text creates or updates a layer; empty or blank text removes an edited layer, and
     * in create mode it adds nothing.
     */
    private void onTextChanged(String newText, int newColor) {
        if (!newText.trim().isEmpty()) {
            if (currentDesignSettings == null) {


                UiStateTextDesign uiStateTextDesign = getStateHandler().getStateModel(UiStateTextDesign.class);
                AssetConfig assetConfig = getStateHandler().getStateModel(AssetConfig.class);
                // A new layer uses the last used layout id, resolved through AssetConfig's
                // requireAssetById.
                TextDesign currentDesign = assetConfig.requireAssetById(TextDesign.class, uiStateTextDesign.getLatestUsedLayoutId());

                TextDesignLayerSettings designSettings = new TextDesignLayerSettings(currentDesign);
                designSettings.setText(newText);
                designSettings.setColor(newColor);
                // Adds the new layer and makes it the selected one.
                layerSettings.addAndSelectLayer(designSettings);
            } else {
                currentDesignSettings.setText(newText);
                currentDesignSettings.setColor(newColor);
                // Selects the edited layer again after its text and color are updated.
                layerSettings.setSelected(currentDesignSettings);
            }
        } else if (currentDesignSettings != null) {
            // Clearing all the text of an existing design deletes that layer.
            layerSettings.removeLayer(currentDesignSettings);
        }
    }
}
