package org.telegram.messenger;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AlertsCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

public class AndroidUtilities {

    /**
     * Guarded by its own lock in getTypeface. A failed load is not stored, so the next call for
     * that path tries the asset again.
     */
    private static final Hashtable<String, Typeface> typefaceCache = new Hashtable<>();
    public static float density = 1;
    public static int statusBarHeight;
    public static Point displaySize = new Point();
    public static boolean isInMultiwindow;

    static {
        // If the application context is still null when this class loads, density stays 1 and
        // displaySize stays 0x0 until checkDisplaySize is called again with a context.
        checkDisplaySize(ApplicationLoader.applicationContext);
    }

    public static void checkDisplaySize(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (manager != null && manager.getDefaultDisplay() != null) {
            manager.getDefaultDisplay().getSize(displaySize);
        }
    }

    public static boolean isTablet() {
        // Tablet means the smallest screen side is at least 600dp, whatever the current
        // orientation.
        return ApplicationLoader.applicationContext.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int dp(float value) {
        if (value == 0) {
            return 0;
        }
        // Rounds up so small sizes never vanish. At density 1.5, dp(3) is 4.5 and becomes 5. A
        // negative value rounds toward zero: dp(-3) gives -4.
        return (int) Math.ceil(density * value);
    }

    /** dp rounded down, for thin strokes. */
    public static int dp2(float value) {
        if (value == 0) {
            return 0;
        }
        // Rounds down. At density 1.5, dp2(3) is 4. At density 0.75, dp2(1) is 0.
        return (int) Math.floor(density * value);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        // Even a zero delay posts to the end of the queue. The runnable never runs inline, even
        // when the caller is on the UI thread.
        if (delay == 0) {
            ApplicationLoader.applicationHandler.post(runnable);
        } else {
            ApplicationLoader.applicationHandler.postDelayed(runnable, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable runnable) {
        // Matches by instance. A new lambda with the same body will not cancel an earlier post.
        ApplicationLoader.applicationHandler.removeCallbacks(runnable);
    }

    public static boolean showKeyboard(View view) {
        if (view == null) {
            return false;
        }
        InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static Typeface getTypeface(String assetPath) {
        synchronized (typefaceCache) {
            // The check and the put both happen under the lock, so each path is loaded at most
            // once.
            if (!typefaceCache.containsKey(assetPath)) {
                try {
                    typefaceCache.put(assetPath, Typeface.createFromAsset(ApplicationLoader.applicationContext.getAssets(), assetPath));
                } catch (Exception e) {
                    FileLog.e("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    return null;
                }
            }
            return typefaceCache.get(assetPath);
        }
    }

    /** Writes the word over a button that shows by its stand-in image alone: white, outlined, fitted to the button's width. */
    public static void setButtonWord(View button, String word) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setStrokeWidth(dp(2));
        button.setForeground(new ColorDrawable(0) {
            @Override
            public void draw(Canvas canvas) {
                // Resets to the base size before measuring. Otherwise measureText would see the
                // size shrunk on the last draw, and the text would shrink again on every draw.
                paint.setTextSize(dp(10));
                // Scales the text so the word fits the width less the 2dp stroke. At density 2:
                // size 20, width 100, measured 120 gives 20*96/120 = 16. An empty word measures 0,
                // the ratio becomes infinity, and min keeps 20.
                paint.setTextSize(Math.min(dp(10), dp(10) * (getBounds().width() - dp(2)) / paint.measureText(word)));
                // Ascent is negative and descent positive, so this puts the text's visual middle
                // on the bounds' center.
                float y = getBounds().exactCenterY() - (paint.ascent() + paint.descent()) / 2;
                // The stroke goes first and the fill over it, so only the outer half of the dark
                // outline shows.
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xff222222);
                canvas.drawText(word, getBounds().exactCenterX(), y, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xffffffff);
                canvas.drawText(word, getBounds().exactCenterX(), y, paint);
            }
        });
    }

    /** Trims the text's lines at their ends and keeps at most one empty line between paragraphs. */
    public static String formatSpaceText(String text) {
        if (text == null) {
            return null;
        }
        // First strips spaces and tabs before each newline. Then any run of 3 or more newlines
        // becomes 2. Example: "a  \n\n\n\nb" gives "a\n\nb".
        return text.replaceAll("[ \\t]+\n", "\n").replaceAll("\n{3,}", "\n\n").trim();
    }

    /** Shakes the view sideways by x dp, (6 - num) swings, and leaves it in place. */
    public static void shakeView(View view, float x, int num) {
        if (view == null) {
            return;
        }
        // num 2 gives 4 swings, offsets [+d, -d, +d, -d, 0] and 250 ms. num 6 or more gives just
        // [0], which moves the view back from wherever it sits.
        int swings = Math.max(0, 6 - num);
        // The last slot stays 0, so the animation always ends at translation 0.
        float[] offsets = new float[swings + 1];
        for (int i = 0; i < swings; i++) {
            offsets[i] = (i % 2 == 0 ? 1 : -1) * dp(x);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, offsets);
        animator.setDuration(50L * (swings + 1));
        animator.start();
    }

    /** Whether the user can be interacted with; a deleted account says so in a toast. */
    public static boolean verifyUserEnable(Context context, TLRPC.User user) {
        if (user != null && !user.deleted && !(user instanceof TLRPC.TL_userEmpty)) {
            return true;
        }
        if (context != null) {
            Toast.makeText(context, LocaleController.getString("CancellationAccountAlert", R.string.CancellationAccountAlert), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /** Whether the point (screen coordinates) lies in the view. */
    public static boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Inclusive on both ends, so a point exactly on the right or bottom edge counts as inside.
        return x >= location[0] && x <= location[0] + view.getWidth() && y >= location[1] && y <= location[1] + view.getHeight();
    }

    public static long makeBroadcastId(int id) {
        // The upper word is 1 and the lower word is the id read unsigned. id 5 gives 0x100000005,
        // id -1 gives 0x1FFFFFFFF. Without the mask, a negative id would sign-extend over the
        // upper bits.
        return 0x0000000100000000L | ((long) id & 0x00000000FFFFFFFFL);
    }

    /** Writes the bitmap as a JPEG into the gallery's CloudChat album and returns the file, or null. */
    public static File saveImageToGallery(BaseFragment fragment, Bitmap bitmap, boolean showToast) {
        if (bitmap == null) {
            return null;
        }
        File dir = new File(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES), LocaleController.getString("AppName", R.string.AppName));
        // The name comes from the current millisecond. Two saves in the same millisecond write the
        // same file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            // An existing directory skips mkdirs, because mkdirs returns false when the directory
            // is already there.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            }
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
        // Runs only once the stream is closed, so the scanner reads the whole JPEG.
        MediaScannerConnection.scanFile(ApplicationLoader.applicationContext, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        if (showToast) {
            AlertsCreator.showSimpleToast(fragment, LocaleController.getString("PhotoSavedToGallery", R.string.PhotoSavedToGallery));
        }
        return file;
    }

    /** A LinkMovementMethod that ignores the errors a tap on a changed text can raise. */
    public static class LinkMovementMethodMy extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            try {
                return super.onTouchEvent(widget, buffer, event);
            } catch (Exception e) {
                FileLog.e(e);
            }
            // Reached only after an exception, which reports the touch as not handled.
            return false;
        }
    }
}
