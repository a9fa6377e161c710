package org.telegram.ui.discover.keyboard;

import android.view.View;

import org.telegram.messenger.AndroidUtilities;

/** The comment input that the Discover screens share. */
public class KeyboardInject {

    private static View keyboardView;

    /** The top of the comment input on the screen, or the bottom of the screen while there is none. */
    public static int getKeyboardTop() {
        if (keyboardView == null || keyboardView.getVisibility() != View.VISIBLE) {
            return AndroidUtilities.displaySize.y;
        }
        int[] location = new int[2];
        keyboardView.getLocationOnScreen(location);
        return location[1];
    }
}
