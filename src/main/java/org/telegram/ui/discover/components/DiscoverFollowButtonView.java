/*
 * A text button that, while its feature state is BEGIN, skips drawing its text and draws a
 * spinning, tinted progress bitmap over its round background, redrawing itself every 20 ms. The
 * state comes from the MessageFatureModel given to setFeature. begin, finish and unusual, from
 * InteractiveFeature, write each new state back to that model before invalidating, so a rebound
 * view shows the same state. onSizeChanged precomputes the scale and offsets that onDraw uses to
 * centre the bitmap, and touches are consumed while loading.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.api.model.MessageFatureModel;

public class DiscoverFollowButtonView extends TextView implements InteractiveFeature {
    private MessageFatureModel likeModel;
    /**
     * Starts as UNKNOWN, so nothing spins until setFeature or begin sets BEGIN.
     */
    private Feature feature = Feature.UNKNOWN;

    private float rotate;
    private float sx, sy;
    private float scale;

    /**
     * Degrees added to rotate on each frame; at one frame per 20 ms this is about 500 degrees a
     * second.
     */
    private float delta = 10;
    private float tdx, tdy;

    /**
     * Subtracted from the fit scale to leave a margin around the spinner.
     */
    private float factor = 0.1f;

    private Bitmap progress;
    private Paint paint;

    /**
     * The two spinner tints are the theme back-button colour and white; onDraw picks one to match
     * the background colour.
     */
    private final PorterDuffColorFilter defaultFilter = new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY);
    private final PorterDuffColorFilter whiteFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

    public DiscoverFollowButtonView(Context context) {
        this(context, null);
    }

    public DiscoverFollowButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverFollowButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        progress = BitmapFactory.decodeResource(getResources(), R.drawable.ab_progress);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(defaultFilter);

        // Returning true consumes the touch, so no click listener receives it while loading; in
        // every other state the touch passes on.
        setOnTouchListener((v, event) -> feature == Feature.BEGIN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fits the bitmap by the smaller ratio; for example, a 100x40 view and a 48x48 bitmap give
        // 2.08 and 0.83, so scale = 0.83 - 0.1 = 0.73.
        float widthScale = w / (float) progress.getWidth();
        float heightScale = h / (float) progress.getHeight();
        this.scale = Math.min(widthScale, heightScale) - factor;

        // Integer division, so an odd size puts the centre half a pixel up or left.
        this.sx = w / 2;
        this.sy = h / 2;

        // Offsets that place the scaled bitmap's centre on (sx, sy); in the example, 50 -
        // 48*0.73/2 ≈ 32.4 and 20 - 17.6 ≈ 2.4.
        this.tdx = Math.abs(sx - (progress.getWidth() * this.scale) / 2);
        this.tdy = Math.abs(sy - (progress.getHeight() * this.scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Requires the view's background to be a RoundBackgroundDrawable; any other background
        // fails this cast.
        RoundBackgroundDrawable drawable = (RoundBackgroundDrawable) getBackground();
        if (feature == Feature.BEGIN) {
            // A background in the theme's decline colour gets the back-button tint, and any other
            // background gets a white spinner.
            paint.setColorFilter(drawable.getColor() == Theme.getColor("request_decline") ? defaultFilter : whiteFilter);

            drawable.draw(canvas);

            canvas.save();

            // Rotation is about the view centre and comes before translate and scale, so the
            // scaled bitmap turns in place.
            canvas.rotate(rotate, sx, sy);

            canvas.translate(tdx, tdy);
            canvas.scale(this.scale, this.scale);

            canvas.drawBitmap(progress, 0, 0, paint);

            canvas.restore();

            // Wrapping to 0 at 360 keeps the angle within [0, 360).
            rotate += delta;
            if (rotate >= 360) {
                rotate = 0;
            }

            // Schedules the next frame; the loop stops once feature leaves BEGIN, because the else
            // branch posts nothing.
            postInvalidateDelayed(20);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Must run before begin, finish or unusual, which write into likeModel.
     */
    public void setFeature(MessageFatureModel likeModel) {
        this.likeModel = likeModel;
        this.feature = likeModel.getFeature();
        invalidate();
    }

    @Override
    public void begin() {
        // A repeated begin is a no-op, so the model is not rewritten.
        if (feature == Feature.BEGIN) {
            return;
        }

        likeModel.setFeature(feature = Feature.BEGIN);

        invalidate();
    }

    @Override
    public void finish() {
        if (feature == Feature.FINISH) {
            return;
        }

        likeModel.setFeature(feature = Feature.FINISH);

        invalidate();
    }

    @Override
    public void unusual(Throwable throwable) {
        // Unlike begin and finish, this has no same-state check, so every failure is logged.
        likeModel.setFeature(feature = Feature.UNUSUAL);

        FileLog.e(throwable);

        invalidate();
    }
}
