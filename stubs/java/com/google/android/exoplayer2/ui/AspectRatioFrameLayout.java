// Stand-in for ExoPlayer's ui.AspectRatioFrameLayout in Telegram's patched form (setAspectRatio with a rotation); the ui module is not used here: only the members this project calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout that shrinks itself to the video's width/height ratio inside the space it is
 * given (or takes all of it with RESIZE_MODE_FILL), and turns a TextureView child by the
 * rotation the decoder left unapplied (measured with swapped sides at 90 and 270 degrees).
 */
public class AspectRatioFrameLayout extends FrameLayout {
    private static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FILL = 3;

    private float aspectRatio;
    private int rotation;
    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setAspectRatio(float widthHeightRatio, int rotation) {
        if (aspectRatio != widthHeightRatio || this.rotation != rotation) {
            aspectRatio = widthHeightRatio;
            this.rotation = rotation;
            requestLayout();
        }
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (resizeMode == RESIZE_MODE_FIT && aspectRatio > 0 && width > 0 && height > 0) {
            if ((float) width / height > aspectRatio) {
                width = (int) (height * aspectRatio);
            } else {
                height = (int) (width / aspectRatio);
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        boolean swap = rotation == 90 || rotation == 270;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextureView) {
                child.setRotation(rotation);
                if (swap) {
                    child.measure(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
                }
            }
        }
    }
}
