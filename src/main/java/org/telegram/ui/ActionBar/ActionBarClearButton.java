/*
 * Shows an image button that, while its state is BEGIN, draws a spinning, centered and scaled
 * progress bitmap and consumes all touches; in any other state it draws its normal image. begin,
 * finish, unusual and setFeature change the shared state and call invalidate. onDraw then keeps
 * itself running by posting a redraw every 20 ms for as long as the state stays BEGIN.
 * onSizeChanged must run before the spinner is drawn, because it computes the scale and offsets
 * that onDraw uses.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.components.InteractiveFeature;

public class ActionBarClearButton extends AppCompatImageView implements InteractiveFeature {
    private Feature feature = Feature.UNKNOWN;
    /**
     * rotate is the current angle in degrees, delta is how far it turns per frame, and factor is
     * taken off the fitted scale. sx and sy are the view's centre, and tdx and tdy are the
     * translation that centres the scaled bitmap.
     */
    private float rotate, delta = 10.0f, scale, factor = 0.6f, sx, sy, tdx, tdy;
    private Paint paint;
    private Bitmap progress;

    public ActionBarClearButton(Context context) {
        super(context);
        progress = BitmapFactory.decodeResource(getResources(), R.drawable.ab_progress);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));
        // Returning true in the BEGIN state consumes the touch, so clicks never reach the button
        // while it spins.
        setOnTouchListener((v, event) -> Feature.BEGIN == feature);
    }

    //屏幕坐标完成后回调此方法,并得到宽度和高度
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float sw, sh;
        sw = (float) w / progress.getWidth();
        sh = (float) h / progress.getHeight();
        // The smaller ratio fits the whole bitmap. With a 100x100 view and a 50x50 bitmap, scale
        // is 2, minus 0.6 gives 1.4; fx = 50*1.4/2 = 35, so tdx = |50-35| = 15 and the bitmap
        // covers 15..85.
        scale = sw > sh ? sh : sw;
        //适应之后还需要缩放
        scale -= factor;
        sx = w / 2;
        sy = h / 2;
        int nw = progress.getWidth(), nh = progress.getHeight();
        //计算缩放后的偏移距离
        float fx = nw * scale / 2;
        float fy = nh * scale / 2;
        tdx = Math.abs(sx - fx);
        tdy = Math.abs(sy - fy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (Feature.BEGIN == feature) {
            canvas.save();
            // The rotation pivots on the view centre, and the translation centres the bitmap
            // there, so the bitmap turns about its own middle.
            canvas.rotate(rotate, sx, sy);
            canvas.translate(tdx, tdy);
            canvas.scale(scale, scale);
            canvas.drawBitmap(progress, 0, 0, paint);
            canvas.restore();
            // At 10 degrees per frame, one turn takes 36 frames, each at least 20 ms apart.
            if ((rotate += delta) >= 360) {
                rotate = 0;
            }
            postInvalidateDelayed(20);
        } else {
            super.onDraw(canvas);
        }
    }

    public void setFeature(MessageModel model) {
        feature = model.getFeature();
        invalidate();
    }

    @Override
    public void begin() {
        if (feature == Feature.BEGIN) {
            return;
        }
        feature = Feature.BEGIN;
        invalidate();

    }

    @Override
    public void finish() {
        if (feature == Feature.FINISH) {
            return;
        }
        feature = Feature.FINISH;
        invalidate();
    }

    @Override
    public void unusual(Throwable e) {
        // Unlike begin and finish, this has no early return, so each failure is logged even when
        // the state is already UNUSUAL.
        feature = Feature.UNUSUAL;
        FileLog.e(e);
        invalidate();
    }

    public Feature getFeature() {
        return feature;
    }

}
