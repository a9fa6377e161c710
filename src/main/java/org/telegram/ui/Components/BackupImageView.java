/*
 * A view that draws its image through one ImageReceiver, clipped to a rounded rectangle when a
 * radius is set, then draws an outline stroke outside that clip. Each setImage overload hands just
 * its source and thumb to the receiver. setRoundRadius and setStroke store their values and
 * invalidate, so the next onDraw uses them.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ImageReceiver;
import org.telegram.tgnet.TLObject;

/** An image with round corners and an optional stroke, drawn by its ImageReceiver: the thumb first, then the file's bitmap. */
public class BackupImageView extends View {

    /**
     * Holds the image state; the setImage methods, setImageBitmap and getImageReceiver all go to
     * this one object.
     */
    private final ImageReceiver imageReceiver = new ImageReceiver(this);
    /**
     * In pixels and also given to the receiver; 0 means no clip and square stroke corners.
     */
    private int roundRadius;
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public BackupImageView(Context context) {
        super(context);
        // Set in both constructors so drawRoundRect outlines; the width starts at 0, so no stroke
        // is drawn until setStroke.
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public BackupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
        imageReceiver.setRoundRadius(value);
        invalidate();
    }

    /** A stroke of width dp in the colour around the image. */
    public void setStroke(int width, int color) {
        strokePaint.setStrokeWidth(AndroidUtilities.dp(width));
        strokePaint.setColor(color);
        invalidate();
    }

    public void setImage(TLObject path, String filter, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(path, thumb);
    }

    public void setImage(TLObject path, String filter, String ext, Drawable thumb, Object parentObject) {
        imageReceiver.setImage(path, thumb);
    }

    public void setImage(String path, String filter, Drawable thumb) {
        imageReceiver.setImage(path, thumb);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageReceiver.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        // The cast picks the TLObject overload, since a bare null would match both it and the
        // String one; the drawable becomes the only image.
        imageReceiver.setImage((TLObject) null, drawable);
    }

    public ImageReceiver getImageReceiver() {
        return imageReceiver;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        // save and restore limit the clip to the image, so the stroke drawn after it is not cut.
        canvas.save();
        if (roundRadius > 0) {
            clipPath.reset();
            clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        imageReceiver.draw(canvas, getWidth(), getHeight());
        canvas.restore();
        if (strokePaint.getStrokeWidth() > 0) {
            // A stroke is centred on its path, so insetting by half its width keeps it inside the
            // view; a 4px stroke on an 80px view with radius 40 draws the rect from 2 to 78 with
            // radius 38.
            float half = strokePaint.getStrokeWidth() / 2;
            rect.inset(half, half);
            canvas.drawRoundRect(rect, roundRadius - half, roundRadius - half, strokePaint);
        }
    }
}
