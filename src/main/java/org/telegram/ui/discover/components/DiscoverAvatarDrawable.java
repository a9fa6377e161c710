/*
 * Draws a filled circle in the windowBackgroundWhite theme colour, centred in the bounds with a
 * radius of half the shorter side. Alpha and colour filter go straight to its one paint.
 */
package org.telegram.ui.discover.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.ui.ActionBar.Theme;

/** The ring behind each avatar of the likes row, in the card's background colour. */
public class DiscoverAvatarDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiscoverAvatarDrawable() {
        paint.setColor(Theme.getColor("windowBackgroundWhite"));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // For 40x30 bounds the radius is 15, so the circle meets the top and bottom and leaves 5
        // px free at each side.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, paint);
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
        // Translucent because the corners outside the circle are never drawn.
        return PixelFormat.TRANSLUCENT;
    }
}
