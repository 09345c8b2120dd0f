/*
 * Connects RecyclerView's add and remove callbacks to item animations that a subclass supplies.
 * Each animateAdd or animateRemove call first ends any animation still on that holder, lets the
 * subclass set the start state, and queues the holder. runPendingAnimations then moves the queued
 * holders into the running lists and starts them, removals first, passing each item's index and
 * the batch size. The listener classes take a holder off its running list when its animation ends
 * and report it finished. Once all four lists are empty, the animator reports that all animations
 * are done.
 */
package ly.img.android.pesdk.ui.animators;

import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * An item animator that animates added and removed items in a batch; a subclass says how one item
 * is prepared and animated, given its index in the batch. Moves and changes are not animated.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {
    /**
     * Available to subclasses for their animations; it decelerates unless a subclass replaces it.
     */
    protected Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Holders wait here from animateAdd or animateRemove until runPendingAnimations; the running
     * lists below are emptied only by the listeners' onAnimationEnd, and isRunning reads all four.
     */
    private final ArrayList<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> runningRemovals = new ArrayList<>();

    /**
     * Sets the start state of an item before its add animation.
     */
    protected abstract void preAnimateAddImpl(RecyclerView.ViewHolder holder);

    /**
     * Starts the add animation of the item; its listener must be a {@link DefaultAddVpaListener}.
     */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder, int index, int addAnimatedItemCount);

    protected abstract void preAnimateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Starts the remove animation of the item; its listener must be a {@link DefaultRemoveVpaListener}.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder, int index, int removeUnseenItemCount);

    /**
     * Ending the holder first means a holder that is already queued is reported finished instead
     * of being queued twice. Returning true tells RecyclerView to call runPendingAnimations.
     */
    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateAddImpl(holder);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        preAnimateRemoveImpl(holder);
        pendingRemovals.add(holder);
        return true;
    }

    /**
     * Moves are not animated: the view is put back at zero translation and reported finished at
     * once, and false means there is nothing to run.
     */
    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        holder.itemView.setTranslationX(0);
        holder.itemView.setTranslationY(0);
        dispatchMoveFinished(holder);
        return false;
    }

    /**
     * The old holder is reported finished as the old item, and a different new holder as the new
     * item, so no change animation is left pending.
     */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromLeft, int fromTop, int toLeft, int toTop) {
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null && newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    /**
     * Example: three queued removals and two queued adds give animateRemoveImpl the indexes 0, 1
     * and 2 with a count of 3, then animateAddImpl the indexes 0 and 1 with a count of 2.
     */
    @Override
    public void runPendingAnimations() {
        int removeCount = pendingRemovals.size();
        for (int i = 0; i < removeCount; i++) {
            RecyclerView.ViewHolder holder = pendingRemovals.get(i);
            runningRemovals.add(holder);
            animateRemoveImpl(holder, i, removeCount);
        }
        pendingRemovals.clear();
        int addCount = pendingAdds.size();
        for (int i = 0; i < addCount; i++) {
            RecyclerView.ViewHolder holder = pendingAdds.get(i);
            runningAdds.add(holder);
            animateAddImpl(holder, i, addCount);
        }
        pendingAdds.clear();
    }

    /**
     * A holder that is still pending never started, so it is reset and reported finished here. A
     * running holder only has its view animation cancelled, and its list entry is left to the
     * listener.
     */
    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        if (pendingAdds.remove(holder)) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        if (pendingRemovals.remove(holder)) {
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        dispatchFinishedWhenDone();
    }

    /**
     * The lists are copied before looping because endAnimation removes entries from the pending
     * lists while they are iterated.
     */
    @Override
    public void endAnimations() {
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningAdds)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(runningRemovals)) {
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingAdds)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(pendingRemovals)) {
            endAnimation(holder);
        }
        dispatchAnimationsFinished();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !pendingRemovals.isEmpty() || !runningAdds.isEmpty() || !runningRemovals.isEmpty();
    }

    /**
     * Called after each finished item, so the finish of the whole batch is reported only after the
     * last one.
     */
    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Restores the alpha and translation that subclasses change, so a reused view starts from a
     * neutral state.
     */
    private static void resetView(View view) {
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }

    /**
     * Ends the add animation of one item.
     */
    protected class DefaultAddVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultAddVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // Clearing the listener keeps it from being called for a later animation on the same
            // view.
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            runningAdds.remove(holder);
            dispatchAddFinished(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            resetView(view);
        }
    }

    /**
     * Ends the remove animation of one item, and resets its view for reuse.
     */
    protected class DefaultRemoveVpaListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder holder;

        public DefaultRemoveVpaListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            runningRemovals.remove(holder);
            dispatchRemoveFinished(holder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }
}
