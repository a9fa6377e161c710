/*
 * onMoving stores the pull offset, and onDraw fills from the top edge down to a curve that reaches
 * that offset, clamped to the view's height. onStartAnimator sets a flag that makes onDraw add a
 * spinning arc at half the pulled depth and keep requesting frames. onFinish clears the flag,
 * which ends that frame loop.
 */
package org.telegram.ui.discover.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.Theme;

/** The pull-to-refresh header of the Discover lists: a curve that follows the pull, then a spinning ring while the refresh runs. */
public class BezierCircleHeader extends SimpleComponent implements RefreshHeader {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private int pulled;
    private boolean refreshing;

    public BezierCircleHeader(Context context) {
        super(context, null, 0);
        // The header stays fixed behind the content, which slides down to uncover it.
        mSpinnerStyle = SpinnerStyle.FixedBehind;
        // ViewGroups skip onDraw by default; without this the curve and ring would never be drawn.
        setWillNotDraw(false);
        setMinimumHeight(AndroidUtilities.dp(80));
        wavePaint.setColor(Theme.getColor("navigationBarSelector"));
        ringPaint.setColor(0xffffffff);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(AndroidUtilities.dp(2));
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
        pulled = offset;
        invalidate();
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        refreshing = true;
        invalidate();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        refreshing = false;
        invalidate();
        // Zero lets the layout close the header at once, without waiting for a finish animation.
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int bottom = Math.min(pulled, getHeight());
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(0, bottom / 2f);
        // A control point at 1.5×bottom puts the curve's midpoint exactly on bottom. For bottom
        // 200, the midpoint is 0.25·100 + 0.5·300 + 0.25·100 = 200, while both ends sit at 100.
        path.quadTo(width / 2f, bottom * 1.5f, width, bottom / 2f);
        path.lineTo(width, 0);
        path.close();
        canvas.drawPath(path, wavePaint);
        if (refreshing) {
            float radius = AndroidUtilities.dp(10);
            float cy = bottom / 2f;
            rect.set(width / 2f - radius, cy - radius, width / 2f + radius, cy + radius);
            // One full turn per second: an uptime ending in 250 ms starts the 270-degree arc at 90
            // degrees.
            canvas.drawArc(rect, (SystemClock.uptimeMillis() % 1000) * 360 / 1000f, 270, false, ringPaint);
            postInvalidateOnAnimation();
        }
    }
}
