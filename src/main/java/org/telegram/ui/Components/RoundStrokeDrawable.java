/*
 * Draws an anti-aliased rounded rectangle over the drawable's bounds with one shared Paint that
 * callers set up through getPaint(). draw() reads the paint's style each time, so switching it
 * between fill and stroke changes how far the shape is inset.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;

/** A rounded rectangle (corner radius in dp) drawn with its paint: filled, or a stroke if the paint says so. */
public class RoundStrokeDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * In pixels, converted from dp once in the constructor.
     */
    private final int radius;

    public RoundStrokeDrawable(int radius) {
        this.radius = AndroidUtilities.dp(radius);
    }

    public Paint getPaint() {
        return paint;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // A stroke is centred on the path, so pulling the rect in by half its width keeps the
        // whole line inside the bounds: a 4px stroke gives a 2px inset.
        float inset = paint.getStyle() == Paint.Style.FILL ? 0 : paint.getStrokeWidth() / 2;
        rect.inset(inset, inset);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Anti-aliased corners and setAlpha leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
