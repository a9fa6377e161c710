/*
 * A shimmer placeholder: a band of semi-transparent theme background colour sweeps left to right
 * across the bounds. onBoundsChange builds the gradient for the current size and theme. Each draw
 * shifts the band and calls invalidateSelf, so it animates for as long as it keeps being drawn.
 * Bounds must be set before the first draw, because rect, linearGradient and matrix are created
 * only in onBoundsChange.
 */
package org.telegram.ui.discover.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.telegram.ui.ActionBar.Theme;

public class GratingLoadingDrawable extends Drawable {
    private Rect rect;
    private Paint paint;
    private LinearGradient linearGradient;
    private Matrix matrix;
    private int gradientSize;
    /**
     * Pixels the band advances per frame.
     */
    private float deltaX = 30;
    private float translateX;

    public GratingLoadingDrawable() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect = new Rect(bounds);
        // The band is 70% of the width; for example, 200 px bounds give a 140 px band.
        gradientSize = (int) (rect.width() * 0.7f);
        int color = Theme.getColor("windowBackgroundWhite");
        // Dark, dark-blue and light themes replace the windowBackgroundWhite colour with fixed
        // values.
        if (Theme.getCurrentTheme().isDark()) {
            color = Color.parseColor("#272729");
        } else if (Theme.getCurrentTheme().isDarkBlue()) {
            color = Color.parseColor("#25353C");
        } else if (Theme.getCurrentTheme().isLight()) {
            color = Color.WHITE;
        }
        // The gradient spans -gradientSize to 0, so before translation it lies entirely left of
        // the bounds. Alpha runs 0, 90, 95, 90, 0 across the stops, and CLAMP extends the
        // transparent ends outside the band.
        linearGradient = new LinearGradient(-gradientSize, 0, 0, 0,
                new int[]{Color.argb(0, Color.red(color), Color.green(color), Color.blue(color)),
                        Color.argb(90, Color.red(color), Color.green(color), Color.blue(color)),
                        Color.argb(95, Color.red(color), Color.green(color), Color.blue(color)),
                        Color.argb(90, Color.red(color), Color.green(color), Color.blue(color)),
                        Color.argb(0, Color.red(color), Color.green(color), Color.blue(color))}, new float[]{0.0f, 0.4f, 0.5f, 0.6f, 1.0f}, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        matrix = new Matrix();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        translateX += deltaX;
        // Wrap-around uses the canvas width. Example: canvas 200 and band 140; translateX climbs
        // 30, 60 and so on, and at 360, 360-140 = 220 > 200, so it restarts at -140.
        if ((translateX - gradientSize) > canvas.getWidth()) {
            translateX = -gradientSize;
        }
        matrix.setTranslate(translateX, 0);
        linearGradient.setLocalMatrix(matrix);
        canvas.drawRect(rect, paint);
        // Schedules the next frame at once, which makes drawing loop continuously.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
