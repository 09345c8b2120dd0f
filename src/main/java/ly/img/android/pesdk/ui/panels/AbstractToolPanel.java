package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ly.img.android.Feature;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.HistoryState;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * A tool of the editor: the panel view it shows in the tool container and the history of the
 * settings it edits. Its history level holds the states saved while the tool is open; accepting the
 * tool saves them one level below, cancelling reverts to the state the tool was opened with.
 */
public abstract class AbstractToolPanel {
    private static final int DEFAULT_ANIMATION_DURATION = 300;

    private final StateHandler stateHandler;
    private final HistoryState historyState;
    private View panelView = null;
    private boolean historyStarted = false;

    public AbstractToolPanel(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
        this.historyState = stateHandler.getStateModel(HistoryState.class);
    }

    public StateHandler getStateHandler() {
        return stateHandler;
    }

    /**
     * @return the layout of the panel view
     */
    protected abstract int getLayoutResource();

    /**
     * Called when the panel view was added to the tool container.
     */
    protected void onAttached(Context context, View panelView) {
    }

    /**
     * Called when the panel view was removed.
     */
    protected abstract void onDetached();

    /**
     * Called after the tool was left.
     */
    public void onDetach() {
    }

    /**
     * The feature this tool needs, or null if it needs none.
     */
    public Feature feature() {
        return null;
    }

    /**
     * @return the settings whose states this tool's undo, redo and cancel restore
     */
    @SuppressWarnings("unchecked")
    protected Class<? extends Settings>[] getHistorySettings() {
        return new Class[0];
    }

    protected int getHistoryLevel() {
        return 1;
    }

    /**
     * A tool that edits settings can be cancelled, which reverts its changes.
     */
    public boolean isCancelable() {
        return getHistorySettings().length > 0;
    }

    public boolean isAttached() {
        return panelView != null;
    }

    public View getView() {
        return panelView;
    }

    /**
     * Called when the tool is opened again while it is open.
     */
    public void refresh() {
    }

    protected Animator createShowAnimator(View panelView) {
        Animator animator = ObjectAnimator.ofFloat(panelView, "alpha", 0f, 1f);
        animator.setDuration(DEFAULT_ANIMATION_DURATION);
        return animator;
    }

    protected Animator createExitAnimator(View panelView) {
        Animator animator = ObjectAnimator.ofFloat(panelView, "alpha", 1f, 0f);
        animator.setDuration(DEFAULT_ANIMATION_DURATION);
        return animator;
    }

    /**
     * Starts the exit animation of the panel view.
     *
     * @return the time in ms until the view can be removed
     */
    protected int onBeforeDetach(View panelView, boolean revertChanges) {
        Animator animator = createExitAnimator(panelView);
        animator.start();
        return (int) (animator.getStartDelay() + animator.getDuration());
    }

    /**
     * Shows the panel in the container. The first attach after the tool was opened starts its
     * history level.
     */
    public void attach(ViewGroup container) {
        if (panelView != null) {
            return;
        }
        Context context = container.getContext();
        panelView = LayoutInflater.from(context).inflate(getLayoutResource(), container, false);
        container.addView(panelView);
        if (!historyStarted) {
            historyStarted = true;
            Class<? extends Settings>[] historySettings = getHistorySettings();
            if (historySettings.length > 0) {
                historyState.removeAll(getHistoryLevel());
                historyState.updateMissingStates(getHistoryLevel() - 1, historySettings);
            }
        }
        onAttached(context, panelView);
        stateHandler.registerSettingsEventListener(this);
        createShowAnimator(panelView).start();
    }

    /**
     * Leaves the tool: removes its view and, unless the changes are reverted, saves its settings
     * one history level below.
     */
    public void detach(boolean revertChanges) {
        removeView(revertChanges);
        if (historyStarted) {
            historyStarted = false;
            Class<? extends Settings>[] historySettings = getHistorySettings();
            if (!revertChanges && historySettings.length > 0) {
                historyState.save(getHistoryLevel() - 1, historySettings);
            }
        }
    }

    private void removeView(boolean revertChanges) {
        final View view = panelView;
        if (view == null) {
            return;
        }
        panelView = null;
        stateHandler.unregisterSettingsEventListener(this);
        int duration = onBeforeDetach(view, revertChanges);
        view.postDelayed(() -> {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }, duration);
        onDetached();
    }

    /**
     * Restores the settings to the state the tool was opened with.
     */
    public void revertChanges() {
        if (getHistorySettings().length > 0) {
            historyState.revertToInitial(getHistoryLevel());
        }
    }

    protected void saveLocalState() {
        historyState.save(getHistoryLevel(), getHistorySettings());
    }

    /**
     * Saves the settings one level below, as accepting the tool would.
     */
    protected void saveEndState() {
        historyState.save(getHistoryLevel() - 1, getHistorySettings());
    }

    protected void undoLocalState() {
        historyState.update(getHistoryLevel(), getHistorySettings());
        historyState.undo(getHistoryLevel());
    }

    protected void redoLocalState() {
        historyState.redo(getHistoryLevel());
    }

    /**
     * @param top the screen y from which the panel covers the stage, or -1 if it covers nothing
     */
    protected void updateStageOverlapping(int top) {
        stateHandler.getStateModel(EditorShowState.class).setStageBottomCut(top);
    }
}
