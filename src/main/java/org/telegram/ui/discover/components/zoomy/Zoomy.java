/*
 * Builder.register puts a touch listener on the target that feeds every event to a
 * ScaleGestureDetector. When a pinch begins, the listener snapshots the target into a bitmap and
 * lays an ImageView showing it over the decor view at the target's window position. It then hides
 * the target and, if the default config asks for it, goes fullscreen. Each scale step resizes that
 * copy within 1x to 5x. On finger up or cancel the copy is removed, and the target and the saved
 * system UI flags come back.
 */
package org.telegram.ui.discover.components.zoomy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/** Pinch to zoom a view: a copy of it grows over the window while the two fingers stay down. */
public class Zoomy {

    /**
     * Shared by every listener and read when a gesture starts and ends, so setDefaultConfig also
     * affects targets registered earlier.
     */
    private static ZoomyConfig defaultConfig = new ZoomyConfig();

    public static void setDefaultConfig(ZoomyConfig config) {
        defaultConfig = config;
    }

    public static class Builder {

        private final Activity activity;
        private View target;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        /**
         * target must be set before this call; the new touch listener replaces any the view
         * already had.
         */
        public void register() {
            ZoomListener listener = new ZoomListener(activity, target);
            target.setOnTouchListener((v, event) -> listener.onTouch(event));
        }
    }

    private static class ZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        private final Activity activity;
        private final View target;
        private final ScaleGestureDetector detector;
        /**
         * The overlay copy, non-null exactly while a zoom is on screen; all three callbacks use it
         * as that flag.
         */
        private ImageView zoomView;
        private float scale;
        /**
         * Flags saved when a zoom starts and restored when it ends, written only in immersive
         * mode.
         */
        private int systemUiVisibility;

        ZoomListener(Activity activity, View target) {
            this.activity = activity;
            this.target = target;
            detector = new ScaleGestureDetector(activity, this);
        }

        boolean onTouch(MotionEvent event) {
            // The detector runs first, so onScaleBegin can create the copy before the
            // end-of-gesture check below.
            detector.onTouchEvent(event);
            if (zoomView != null && (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                ((ViewGroup) zoomView.getParent()).removeView(zoomView);
                zoomView = null;
                target.setVisibility(View.VISIBLE);
                if (defaultConfig.isImmersiveModeEnabled()) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                }
            }
            // The event is consumed while a zoom shows or more than one finger is down;
            // single-finger touches are left to the view's own handling.
            return zoomView != null || event.getPointerCount() > 1;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A finger put down again keeps the existing copy, so no second overlay is stacked.
            if (zoomView != null) {
                // a finger put down again in the same gesture goes on with the copy already shown
                return true;
            }
            // A zero-sized view cannot be copied, because Bitmap.createBitmap rejects a zero width
            // or height, so the pinch is declined.
            if (target.getWidth() == 0 || target.getHeight() == 0) {
                return false;
            }
            Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(bitmap));
            int[] location = new int[2];
            // Window coordinates match the decor view's frame, so the margins place the copy
            // exactly over the target.
            target.getLocationInWindow(location);
            zoomView = new ImageView(activity);
            zoomView.setImageBitmap(bitmap);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            layoutParams.leftMargin = location[0];
            layoutParams.topMargin = location[1];
            ((ViewGroup) activity.getWindow().getDecorView()).addView(zoomView, layoutParams);
            if (defaultConfig.isImmersiveModeEnabled()) {
                // Saved before switching to fullscreen, so the end of the gesture can put the old
                // flags back.
                systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            // INVISIBLE keeps the target's layout space, so nothing around it moves during the
            // zoom.
            target.setVisibility(View.INVISIBLE);
            scale = 1f;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (zoomView == null) {
                return false;
            }
            // Clamped to 1..5: at 4.5 a factor of 1.2 gives 5.4, stored as 5; at 1 a factor of 0.8
            // gives 0.8, raised to 1.
            scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 5f));
            zoomView.setScaleX(scale);
            zoomView.setScaleY(scale);
            return true;
        }
    }
}
