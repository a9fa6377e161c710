/*
 * Draws its bounds as a rounded rect filled with one color; a negative radius, the default of the
 * one-argument constructor, makes the corner radius half the current height.
 */
package org.telegram.ui.discover.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/** A filled round rect; without a radius, a pill (radius = half the height). */
public class RoundBackgroundDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int color;
    private final int radius;

    public RoundBackgroundDrawable(int color) {
        // -1 selects the pill shape in draw.
        this(color, -1);
    }

    public RoundBackgroundDrawable(int color, int radius) {
        this.color = color;
        this.radius = radius;
        paint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Recomputed on every draw, so bounds 40px tall give r = 20; a radius of 0 gives square
        // corners.
        float r = radius < 0 ? rect.height() / 2 : radius;
        canvas.drawRoundRect(rect, r, r, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the area outside the rounded corners is left undrawn.
        return PixelFormat.TRANSLUCENT;
    }
}
