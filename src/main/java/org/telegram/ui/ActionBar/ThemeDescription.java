/*
 * Holds the view, change flags and colour key of one themed element; the classes, paints,
 * drawables and delegate passed in are not kept.
 */
package org.telegram.ui.ActionBar;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ThemeDescription {

    /**
     * Each flag is a separate bit, so flags combine with OR; for example, FLAG_BACKGROUND |
     * FLAG_AB_TITLECOLOR is 0x9.
     */
    public static int FLAG_BACKGROUND = 0x00000001;
    public static int FLAG_AB_ITEMSCOLOR = 0x00000002;
    public static int FLAG_AB_SELECTORCOLOR = 0x00000004;
    public static int FLAG_AB_TITLECOLOR = 0x00000008;

    public interface ThemeDescriptionDelegate {
        void didSetColor();
    }

    private final View viewToInvalidate;
    private final int changeFlags;
    private final String currentKey;

    public ThemeDescription(View view, int flags, Class[] classes, Paint[] paint, Drawable[] drawables, ThemeDescriptionDelegate themeDescriptionDelegate, String key) {
        viewToInvalidate = view;
        changeFlags = flags;
        currentKey = key;
    }
}
