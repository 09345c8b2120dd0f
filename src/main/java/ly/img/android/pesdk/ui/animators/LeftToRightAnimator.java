/*
 * Slides RecyclerView items in from, and out to, a spot left of their resting place while fading
 * them. The preAnimate methods set the start pose, and the animate methods run a ViewCompat
 * animation on a staggered schedule so that every item in a batch ends together. The finished
 * callbacks clear the temporary depth used while items overlap.
 */
package ly.img.android.pesdk.ui.animators;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A nice {@link androidx.recyclerview.widget.RecyclerView.ItemAnimator} for a RecyclerView
 * Adapter which slides in from the left side and slides out to the left side.
 */
public class LeftToRightAnimator extends BaseItemAnimator {
  /**
   * Share of the root view's width used as the slide distance; with a 1080 px wide root, the
   * hidden offset is -216 px.
   */
  private static final float TRANS_DISTANCE_FACTOR = .2f;

  @Override
  protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    holder.itemView.setTranslationX(-holder.itemView.getRootView().getWidth() * TRANS_DISTANCE_FACTOR);
    holder.itemView.setAlpha(0f);
    ViewCompat.setTranslationZ(holder.itemView, -1);
  }

  @Override
  protected void animateAddImpl(
      RecyclerView.ViewHolder holder,
      int index, int addAnimatedItemCount) {
    long addDuration = getAddDuration();
    // Lower indices run longer and start sooner, but all of them end at addDuration: with 300 ms
    // and 3 items, index 0 gets round(300*3/3)=300 ms and no delay, while index 2 gets 100 ms
    // after a 200 ms delay.
    long animationOffset = Math.round(addDuration * (addAnimatedItemCount - index) / (float) addAnimatedItemCount);
    // Depth drops by one per index, so earlier items draw above later ones while they overlap.
    ViewCompat.setTranslationZ(holder.itemView, -1 - index);
    ViewCompat.animate(holder.itemView)
        .translationX(0f)
        .alpha(1)
        .setDuration(animationOffset)
        .setInterpolator(interpolator)
        .setListener(new DefaultAddVpaListener(holder))
        .setStartDelay(addDuration - animationOffset)
        .start();

  }

  @Override
  public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
     return super.animateMove(holder, fromX, fromY, toX, toY);
  }

  @Override
  protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {
    holder.itemView.setTranslationX(0f);
    holder.itemView.setAlpha(1f);
    ViewCompat.setTranslationZ(holder.itemView, -1);
  }

  @Override
  protected void animateRemoveImpl(
      RecyclerView.ViewHolder holder,
      int index, int removeUnseenItemCount) {
    long removeDuration = getRemoveDuration();
    // Mirror of the add schedule: with 300 ms and 3 items, index 0 animates for 100 ms after a 200
    // ms delay and index 2 for 300 ms from the start.
    long animationOffset = Math.round(removeDuration * (index + 1) / (float) removeUnseenItemCount);
    ViewCompat.setTranslationZ(holder.itemView, -1 - index);
    ViewCompat.animate(holder.itemView)
        .translationX(-holder.itemView.getRootView().getWidth() * TRANS_DISTANCE_FACTOR)
        .alpha(0)
        .setDuration(animationOffset)
        .setInterpolator(interpolator)
        .setListener(new DefaultRemoveVpaListener(holder))
        .setStartDelay(removeDuration - animationOffset)
        .start();
  }

  @Override
  public void onAddFinished(RecyclerView.ViewHolder item) {
    // Clears the negative depth set for the animation.
    ViewCompat.setTranslationZ(item.itemView, 0f);
  }

  @Override
  public void onRemoveFinished(RecyclerView.ViewHolder item) {
    ViewCompat.setTranslationZ(item.itemView, 0f);
  }
}
