package ly.img.android.pesdk.ui.utils;

import android.animation.Animator;
import android.view.View;

/**
 * Shows the view when an animation starts, and hides it after the animation if it ended fully
 * transparent.
 */
public class SetVisibilityAfterAnimation implements Animator.AnimatorListener {
    private final View view;

    public SetVisibilityAfterAnimation(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.setVisibility(view.getAlpha() == 0f ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
