package org.telegram.ui.discover.keyboard;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The comment input that the Discover feeds share: one Keyboard per activity, put at the bottom of
 * the window's root frame, hidden until a card asks for it.
 */
public class KeyboardInject {

    private static Keyboard keyboardView;

    public static void createKeyboard(BaseFragment fragment) {
        Activity activity = fragment.getParentActivity();
        if (activity != null && (keyboardView == null || keyboardView.getContext() != activity)) {
            keyboardView = new Keyboard(activity, null, fragment, false);
            keyboardView.setVisibility(View.GONE);
        }
    }

    /** Puts the input at the bottom of the container (the window's root frame). */
    public static void injectToContainer(FrameLayout container) {
        if (keyboardView == null || container == null || keyboardView.getParent() == container) {
            return;
        }
        if (keyboardView.getParent() != null) {
            ((ViewGroup) keyboardView.getParent()).removeView(keyboardView);
        }
        container.addView(keyboardView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public static boolean isVisible() {
        return keyboardView != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    public static void openKeyboard() {
        if (keyboardView != null) {
            keyboardView.setVisibility(View.VISIBLE);
            keyboardView.openKeyboard();
        }
    }

    public static void closeKeyboard() {
        if (keyboardView != null) {
            keyboardView.closeKeyboard();
            keyboardView.setVisibility(View.GONE);
        }
    }

    public static void tryCloseKeyboard() {
        if (isVisible()) {
            closeKeyboard();
        }
    }

    public static void updateFieldHint(String hint) {
        if (keyboardView != null) {
            keyboardView.updateFieldHint(hint);
        }
    }

    public static void setListener(Keyboard.ChatActivityEnterViewDelegate listener) {
        if (keyboardView != null) {
            keyboardView.setDelegate(listener);
        }
    }

    public static void append(String text) {
        if (keyboardView != null) {
            keyboardView.append(text);
        }
    }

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
