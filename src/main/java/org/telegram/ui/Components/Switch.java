/*
 * Paints a pill-shaped track with a round thumb at its left end when off or its right end when
 * checked. Colours are looked up from theme keys on every draw, so a theme change shows on the
 * next redraw.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/** An on/off switch drawn in the theme's colours; a tap does not toggle it: its owner sets the state. */
public class Switch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Volatile so that a value setChecked writes from another thread is seen by onDraw on the UI
     * thread.
     */
    private volatile boolean isChecked;
    private String trackColorKey = Theme.key_switchTrack;
    private String trackCheckedColorKey = Theme.key_switchTrackChecked;
    private String thumbColorKey = Theme.key_windowBackgroundWhite;
    private String thumbCheckedColorKey = Theme.key_windowBackgroundWhite;

    public Switch(Context context) {
        super(context);
    }

    public void setColors(String track, String trackChecked, String thumb, String thumbChecked) {
        trackColorKey = track;
        trackCheckedColorKey = trackChecked;
        thumbColorKey = thumb;
        thumbCheckedColorKey = thumbChecked;
        invalidate();
    }

    public boolean isChecked() {
        return isChecked;
    }

    /** May be called off the UI thread (a request's answer): the redraw is posted. */
    public void setChecked(boolean checked, boolean animated) {
        isChecked = checked;
        // Unlike invalidate, postInvalidate may be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getMeasuredHeight();
        float radius = height / 2;
        rect.set(0, 0, getMeasuredWidth(), height);
        paint.setColor(Theme.getColor(isChecked ? trackCheckedColorKey : trackColorKey));
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Theme.getColor(isChecked ? thumbCheckedColorKey : thumbColorKey));
        // The thumb's centre sits one radius in from an end: in a 48x24 view the radius is 12, so
        // the centre is at x 12 when off and 36 when on.
        float cx = isChecked ? getMeasuredWidth() - radius : radius;
        // Shrinking the thumb by 2dp leaves a ring of track showing around it.
        canvas.drawCircle(cx, radius, radius - AndroidUtilities.dp(2), paint);
    }
}
