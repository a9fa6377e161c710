/*
 * Works out on-screen sizes for media. One method reads the width and height of a document's last
 * thumbnail. The others map a width and height to a size that is always the full screen width
 * wide. For photos the height follows the source's height-to-width ratio, kept within the range
 * 0.533 to 1.248. For videos the source height is scaled by the factor between screen width and
 * source width, with no limit.
 */
package org.telegram.ui.discover.meida;

import com.google.common.base.Preconditions;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

public class MediaScaleUtil {


    public static MediaSize generatorMediaSize(TLRPC.Document document) {
        Preconditions.checkNotNull(document);
        ArrayList<TLRPC.PhotoSize> photoSizes = document.thumbs;
        // The last entry of thumbs supplies the dimensions, so an empty list throws
        // IndexOutOfBoundsException here.
        TLRPC.PhotoSize photoSize = photoSizes.get(photoSizes.size() - 1);
        return MediaSize.obtain(photoSize.w, photoSize.h);
    }

    /**
     * Example on a 1080-pixel-wide screen: 1000x1500 gives ratio 1.5, which is clamped to 1.248,
     * so height is (int)(1080*1.248) = 1347. 800x600 gives ratio 0.75, so height is 810.
     */
    public static MediaSize convertMediaSize(MediaSize oldSize) {
        MediaSize ms = MediaSize.obtain(oldSize.getWidth(), oldSize.getHeight());
        //正方形
        if (oldSize.getWidth() == oldSize.getHeight()) {
            ms.setWidth(AndroidUtilities.displaySize.x);
            ms.setHeight(ms.getWidth());
            return ms;
        }
        //height/width ratio, clamped to [0.533, 1.248]
        float proportion = new BigDecimal(oldSize.getHeight() / (float) oldSize.getWidth())
                .setScale(3, BigDecimal.ROUND_HALF_UP)
                .floatValue();

        if (proportion >= 1.248) {
            ms.setWidth(AndroidUtilities.displaySize.x);
            ms.setHeight((int) (ms.getWidth() * 1.248));
            return ms;
        }
        if (proportion <= 0.533) {
            ms.setWidth(AndroidUtilities.displaySize.x);
            ms.setHeight((int) (ms.getWidth() * 0.533));
            return ms;
        }

        // Both clamped cases have already returned, so this condition holds whenever it is
        // reached.
        if (proportion > 0.533 && proportion < 1.248) {
            ms.setWidth(AndroidUtilities.displaySize.x);
            ms.setHeight((int) (ms.getWidth() * proportion));
        }

        return ms;
    }

    public static MediaSize convertVideoMediaSize(MediaSize oldSize) {
        MediaSize ms = MediaSize.obtain(oldSize.getWidth(), oldSize.getHeight());
        //正方形
        if (oldSize.getWidth() == oldSize.getHeight()) {
            ms.setWidth(AndroidUtilities.displaySize.x);
            ms.setHeight(ms.getWidth());
            return ms;
        }
        // Example: 1920x1080 on a 1080-wide screen gives 1080/1920 = 0.5625, rounded to 0.563. The
        // height becomes (int)(1080*0.563) = 608, which keeps the aspect ratio.
        float proportion = new BigDecimal(AndroidUtilities.displaySize.x / (float) oldSize.getWidth())
                .setScale(3, BigDecimal.ROUND_HALF_UP)
                .floatValue();
        ms.setWidth(AndroidUtilities.displaySize.x);
        ms.setHeight((int) (ms.getHeight() * proportion));
        return ms;
    }

}
