package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;

/** A frame that knows how much of it the soft keyboard covers, and can keep its bottom strip from being drawn over. */
public class SizeNotifierFrameLayout extends FrameLayout {

    private final Rect rect = new Rect();
    private int keyboardHeight;
    private int bottomClip;

    public SizeNotifierFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    protected boolean isActionBarVisible() {
        return true;
    }

    /** The height of the soft keyboard over the window, as of the last layout. */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void setBottomClip(int value) {
        bottomClip = value;
    }

    /** Measures the keyboard again: the part of the root view the window does not show. */
    public void notifyHeightChanged() {
        getWindowVisibleDisplayFrame(rect);
        int usableViewHeight = getRootView().getHeight() - AndroidUtilities.statusBarHeight;
        keyboardHeight = Math.max(0, usableViewHeight - (rect.bottom - rect.top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bottomClip != 0) {
            canvas.save();
            canvas.clipRect(0, 0, getMeasuredWidth(), getMeasuredHeight() - bottomClip);
        }
        super.onDraw(canvas);
        if (bottomClip != 0) {
            canvas.restore();
        }
    }
}
