/*
 * Draws one image into a view's canvas. A setImage call shows its thumb at once and either decodes
 * the cached file or starts a FileLoader download, waiting for fileDidLoad with the file's cache
 * name as key. When that name arrives, the file is decoded and the view redrawn. draw scales the
 * bitmap to cover the given size, crops it and rounds the corners; while there is no bitmap it
 * stretches the thumb.
 */
package org.telegram.messenger;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import org.telegram.tgnet.TLObject;

import java.io.File;
import java.nio.file.Files;

/** Draws an image into a view: the thumb drawable first, then the bitmap of the file once it is here (FileLoader fetches it). */
public class ImageReceiver implements NotificationCenter.NotificationCenterDelegate {

    /** A bitmap handed out of the receiver (the photo viewer starts from it). */
    public static class BitmapHolder {
        public final Bitmap bitmap;

        public BitmapHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    private final View parentView;
    /**
     * Fixed at construction, so images load and notify through the account that was active then.
     */
    private final int currentAccount = UserConfig.selectedAccount;
    private Drawable thumb;
    private Bitmap bitmap;
    private String currentKey;
    private int roundRadius;
    private boolean visible = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF rect = new RectF();
    private final Matrix matrix = new Matrix();

    public ImageReceiver(View view) {
        parentView = view;
    }

    public void setImage(TLObject location, Drawable thumb) {
        // Each setter drops any pending wait first, so a late fileDidLoad for an older image
        // cannot replace the new one.
        setKey(null);
        this.thumb = thumb;
        bitmap = null;
        if (location != null) {
            File file = FileLoader.getPathToAttach(location);
            if (file.exists()) {
                bitmap = decode(file);
            } else {
                // This is the same name the download posts when it completes, which is how
                // didReceivedNotification recognises it.
                setKey(FileLoader.getAttachFileName(location));
                FileLoader.getInstance(currentAccount).loadFile(location, null, 1, 0);
            }
        }
        invalidate();
    }

    public void setImage(String path, Drawable thumb) {
        setKey(null);
        this.thumb = thumb;
        bitmap = path != null ? decode(new File(path)) : null;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        setKey(null);
        this.bitmap = bitmap;
        thumb = null;
        invalidate();
    }

    private static Bitmap decode(File file) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            FileLog.e(e);
            return null;
        }
    }

    /**
     * Registers with NotificationCenter only when a wait starts and unregisters only when it ends,
     * so going from one key straight to another keeps a single registration.
     */
    private void setKey(String key) {
        if (currentKey == null && key != null) {
            NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.fileDidLoad);
        } else if (currentKey != null && key == null) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.fileDidLoad);
        }
        currentKey = key;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only fileDidLoad is observed; after a failed load the thumb keeps being drawn.
        if (id == NotificationCenter.fileDidLoad && args[0].equals(currentKey)) {
            // Same path getPathToAttach gives, since the key is the attach file name.
            File file = new File(FileLoader.getDirectory(), currentKey);
            setKey(null);
            bitmap = decode(file);
            invalidate();
        }
    }

    private void invalidate() {
        if (parentView != null) {
            parentView.invalidate();
        }
    }


    public void setVisible(boolean value, boolean invalidate) {
        visible = value;
        if (invalidate) {
            invalidate();
        }
    }

    public BitmapHolder getBitmapSafe() {
        // The holder shares this bitmap rather than copying it.
        return bitmap != null ? new BitmapHolder(bitmap) : null;
    }

    public void setRoundRadius(int value) {
        roundRadius = value;
    }

    public int getRoundRadius() {
        return roundRadius;
    }

    public void draw(Canvas canvas, int width, int height) {
        if (!visible) {
            return;
        }
        rect.set(0, 0, width, height);
        if (bitmap != null) {
            // Scale to cover: a 200×200 bitmap in a 100×50 area scales by max(0.5, 0.25) = 0.5 to
            // 100×100, then shifts up by 25 so the centre shows and the overflow is clipped.
            float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            // The same radius is used for the x and y corners; 0 gives a plain rectangle.
            canvas.drawRoundRect(rect, roundRadius, roundRadius, paint);
        } else if (thumb != null) {
            // The thumb is stretched over the full area, without cropping.
            thumb.setBounds(0, 0, width, height);
            thumb.draw(canvas);
        }
    }
}
