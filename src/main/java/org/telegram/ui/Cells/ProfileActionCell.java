/*
 * A TextView button with a busy state. begin disables it and switches drawing to a rotating arc in
 * its text colour; finish restores the text and the taps.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;

/** A button; between begin() and finish() it shows a spinning arc instead of its text and takes no taps. */
public class ProfileActionCell extends TextView {

    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean inProgress;

    public ProfileActionCell(Context context) {
        super(context);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    public void begin() {
        inProgress = true;
        setEnabled(false);
        invalidate();
    }

    public void finish() {
        inProgress = false;
        setEnabled(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // View.draw paints the background before onDraw, so the background stays while the arc
        // replaces only the text.
        if (!inProgress) {
            super.onDraw(canvas);
            return;
        }
        int size = AndroidUtilities.dp(18);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // An 18dp square centred in the view.
        rect.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        progressPaint.setColor(getCurrentTextColor());
        // The start angle turns once a second: at an uptime of 12,250ms the remainder 250 gives 90
        // degrees, and the 270-degree sweep leaves a quarter-circle gap.
        canvas.drawArc(rect, (SystemClock.uptimeMillis() % 1000) * 360 / 1000f, 270, false, progressPaint);
        // Asks for another frame while in progress; after finish, onDraw returns before this line,
        // so the redraws stop.
        postInvalidateOnAnimation();
    }
}
