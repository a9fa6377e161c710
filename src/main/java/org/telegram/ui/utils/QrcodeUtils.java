/*
 * Encodes text as a ZXing QR matrix and copies it into an ARGB bitmap; null text, a size of zero
 * or less, or an encoding failure gives null.
 */
package org.telegram.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.telegram.messenger.FileLog;

import java.util.HashMap;

/** QR codes: a text drawn as a square black-on-white bitmap. */
public class QrcodeUtils {

    public static Bitmap encode(Context context, String content, int size) {
        if (content == null || size <= 0) {
            return null;
        }
        HashMap<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of one module instead of ZXing's four, so the code fills more of the
        // bitmap.
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // ZXing never renders below the code's natural size, so too small a size yields a
            // larger matrix; the bitmap therefore takes its sides from the matrix.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major: module (x=3, y=2) of a 100-wide matrix lands at index 203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            FileLog.e(e);
            return null;
        }
    }
}
