/*
 * A heart icon that switches between a red liked drawable and a tinted outline, with an optional
 * pop animation. setState redraws only when the state differs, while anim always redraws and
 * replays a 300 ms scale bounce. Both use change to swap the drawable.
 */
package org.telegram.ui.discover.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;

public class DiscoverLikeView extends ImageView {

    private AnimatorSet animatorSet;

    /**
     * Starts false, so a first setState(false) does nothing and the view keeps whatever image it
     * already had.
     */
    private boolean isLike;

    public DiscoverLikeView(Context context) {
        this(context, null);
    }

    public DiscoverLikeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(boolean isLike) {
        if (this.isLike == isLike) {
            return;
        }

        change(isLike);
    }

    public void anim(boolean isLike) {
        change(isLike);

        // Stops a bounce that is still running so two animators never drive the scale at once.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
            animatorSet.end();
        }

        animatorSet = new AnimatorSet();

        // Scale goes 0.5, 1, 1.25, 1 in three equal linear steps of 100 ms each.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, SCALE_X, 0.5f, 1f, 1.25f, 1f),
                ObjectAnimator.ofFloat(this, SCALE_Y, 0.5f, 1f, 1.25f, 1f)
        );

        animatorSet.setDuration(300);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.start();
    }

    public void change(boolean isLike) {
        this.isLike = isLike;

        setImageDrawable(getResources().getDrawable(isLike ? R.drawable.discover_like_red : R.drawable.discover_like));

        // The red drawable keeps its own colours; only the outline gets the theme back-button
        // tint.
        if (isLike) {
            setColorFilter(null);
        } else {
            setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));
        }

    }
}
