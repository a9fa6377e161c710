/*
 * Drawable that draws one decoded resource bitmap at its natural size, centred in its bounds.
 * MULTIPLY tints it with a fixed color in light themes or the theme's discoverMessage color
 * otherwise.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.ui.ActionBar.Theme;

public class DiscoverThumbnailDrawable extends Drawable {

    private Bitmap thumbnail;

    private float left, top;

    private Paint paint;

    public DiscoverThumbnailDrawable(Context context, int res) {
        this.thumbnail = BitmapFactory.decodeResource(context.getResources(), res);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(Theme.getCurrentTheme().isLight() ? Color.parseColor("#E9E9E9") : Theme.getColor("discoverMessage"), PorterDuff.Mode.MULTIPLY));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Integer division centres the bitmap. For example, bounds 101 wide and a 40 wide bitmap
        // give left 50 − 20 = 30. A bitmap larger than the bounds gets a negative offset, so it is
        // cropped evenly on both sides.
        left = bounds.width() / 2 - thumbnail.getWidth() / 2;
        top = bounds.height() / 2 - thumbnail.getHeight() / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        // Only offsets are applied, so the bitmap keeps its pixel size whatever the bounds.
        canvas.drawBitmap(thumbnail, left, top, paint);
    }

    /**
     * Alpha and color filter requests have no effect; the paint keeps the filter set in the
     * constructor.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
