/*
 * A selectable text view that swaps its text for a spinning progress bitmap, tinted with the theme
 * back-button colour, while its feature state is BEGIN. The state is read from the MessageModel
 * given to setFeature and written back by begin, finish and unusual, so the spinner survives
 * rebinding. onSizeChanged sizes and centres the bitmap. onDraw turns it 10 degrees and schedules
 * another frame 20 ms later for as long as the state stays BEGIN.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.api.model.MessageModel;

public class DiscoverFollowView extends TextView implements InteractiveFeature {
    private Feature feature = Feature.UNKNOWN;

    private float rotate;
    private float sx, sy;
    private float scale;

    private float delta = 10;
    private float tdx, tdy;

    /**
     * Margin taken off the fit scale; it is half that of DiscoverFollowButtonView, so this spinner
     * fills more of the view.
     */
    private float factor = 0.05f;


    private MessageModel messageModel;
    private Bitmap progress;
    private Paint paint;

    public DiscoverFollowView(Context context) {
        this(context, null);
    }

    public DiscoverFollowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A pressed-state selector over the discover background; onDraw never reads it back.
        setBackground(Theme.createSelectorWithBackgroundDrawable(
                Theme.getColor("discoverBackground"),
                Theme.getColor("listSelectorSDK21")));

        progress = BitmapFactory.decodeResource(getResources(), R.drawable.ab_progress);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));

        // Consumes touches only while loading, so a second tap cannot start another action.
        setOnTouchListener((v, event) -> feature == Feature.BEGIN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a 60x60 view and a 48x48 bitmap give 1.25 - 0.05 = 1.2, a 57.6-pixel
        // spinner.
        float widthScale = w / (float) progress.getWidth();
        float heightScale = h / (float) progress.getHeight();
        this.scale = Math.min(widthScale, heightScale) - factor;

        this.sx = w / 2;
        this.sy = h / 2;

        // In that example tdx = tdy = 30 - 28.8 = 1.2, which centres the scaled bitmap.
        this.tdx = Math.abs(sx - (progress.getWidth() * this.scale) / 2);
        this.tdy = Math.abs(sy - (progress.getHeight() * this.scale) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (feature == Feature.BEGIN) {
            canvas.save();

            // Rotating about the centre first lets the translated and scaled bitmap spin in place.
            canvas.rotate(rotate, sx, sy);

            canvas.translate(tdx, tdy);
            canvas.scale(this.scale, this.scale);

            canvas.drawBitmap(progress, 0, 0, paint);

            canvas.restore();

            rotate += delta;
            if (rotate >= 360) {
                rotate = 0;
            }

            // A self-driven frame loop; leaving BEGIN stops it at the next draw.
            postInvalidateDelayed(20);
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Has to run before begin, finish or unusual, which dereference messageModel.
     */
    public void setFeature(MessageModel messageModel) {
        this.messageModel = messageModel;
        this.feature = messageModel.getFeature();
        invalidate();
    }

    @Override
    public void begin() {
        if (feature == Feature.BEGIN) {
            return;
        }

        messageModel.setFeature(feature = Feature.BEGIN);

        invalidate();
    }

    @Override
    public void finish() {
        if (feature == Feature.FINISH) {
            return;
        }

        messageModel.setFeature(feature = Feature.FINISH);

        invalidate();
    }

    @Override
    public void unusual(Throwable throwable) {
        // Records the failure in the model and logs it even when the state is already UNUSUAL.
        messageModel.setFeature(feature = Feature.UNUSUAL);

        FileLog.e(throwable);

        invalidate();
    }
}
