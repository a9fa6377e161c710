/*
 * The constructor builds a row of emoji button, text field and Send, plus a hidden grid of sixteen
 * emojis in rows of eight. Send trims the text, clears the field and hands the text to the
 * delegate, and an emoji tap inserts at the cursor. The emoji button switches between this panel
 * and the soft keyboard, and keyboardVisible together with the panel's visibility tells callers
 * whether input is open. closeKeyboard hides both and, when the field is empty, notifies a
 * fragment that implements IAspect. onDestroy takes the panel back out of the parent frame when it
 * was put there.
 */
package org.telegram.ui.discover.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import org.telegram.ui.discover.filter.IAspect;

/**
 * The comment input of the Discover screens: an emoji button, the text field and Send. The emoji
 * button shows a small panel of emojis in place of the soft keyboard (in the parent frame when there
 * is one, else under the field); a tap on one adds it to the text.
 */
public class Keyboard extends LinearLayout {

    public interface ChatActivityEnterViewDelegate {
        void onMessageSend(View view, CharSequence message);

        /**
         * A default no-op, so a delegate only has to implement onMessageSend.
         */
        default void onWindowSizeChanged(int size) {
        }
    }

    /**
     * Sixteen entries, which the a % 8 test below lays out as two rows of eight.
     */
    private static final String[] EMOJIS = {"😊", "😄", "😂", "😍", "😘", "😎", "😢", "😡", "👍", "👏", "🙏", "🎉", "❤", "🌹", "🔥", "💯"};

    private final SizeNotifierFrameLayout parentView;
    private final BaseFragment parentFragment;
    private final EditTextBoldCursor messageEditText;
    private final LinearLayout emojiView;
    private ChatActivityEnterViewDelegate delegate;
    /**
     * Only openKeyboard sets this; closeKeyboard and showPopup clear it.
     */
    private boolean keyboardVisible;

    public Keyboard(Activity context, SizeNotifierFrameLayout parent, BaseFragment fragment, boolean isChat) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        parentView = parent;
        parentFragment = fragment;

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));

        ImageView emojiButton = new ImageView(context);
        emojiButton.setScaleType(ImageView.ScaleType.CENTER);
        emojiButton.setImageResource(R.drawable.input_smile);
        AndroidUtilities.setButtonWord(emojiButton, LocaleController.getString("Emoji", R.string.Emoji));
        // With the panel open a tap closes it and raises the soft keyboard; otherwise the panel
        // replaces the keyboard.
        emojiButton.setOnClickListener(v -> {
            if (isPopupShowing()) {
                hidePopup(true);
                openKeyboard();
            } else {
                showPopup();
            }
        });
        row.addView(emojiButton, LayoutHelper.createLinear(48, 48));

        messageEditText = new EditTextBoldCursor(context);
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageEditText.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        messageEditText.setHintTextColor(Theme.getColor("windowBackgroundWhiteGrayText4"));
        messageEditText.setCursorColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        messageEditText.setBackground(null);
        messageEditText.setMaxLines(4);
        row.addView(messageEditText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1.0f, Gravity.CENTER_VERTICAL));

        TextView sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString("Send", R.string.Send));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        sendButton.setTextColor(Theme.getColor("request_agree"));
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        sendButton.setOnClickListener(v -> {
            // "  hi  " is sent as "hi"; whitespace-only text returns here and stays in the field.
            CharSequence text = messageEditText.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            // The field is cleared before the delegate is called, so the delegate sees an empty
            // field.
            messageEditText.setText("");
            if (delegate != null) {
                delegate.onMessageSend(Keyboard.this, text);
            }
        });
        row.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48));

        emojiView = new LinearLayout(context);
        emojiView.setOrientation(VERTICAL);
        emojiView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        emojiView.setVisibility(GONE);
        // Index 0 creates the first row, so line is never null when an emoji is added.
        LinearLayout line = null;
        for (int a = 0; a < EMOJIS.length; a++) {
            // True at indexes 0 and 8, which start the two rows.
            if (a % 8 == 0) {
                line = new LinearLayout(context);
                emojiView.addView(line, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
            }
            // Each listener captures its own emoji through this final copy.
            final String emoji = EMOJIS[a];
            TextView emojiText = new TextView(context);
            emojiText.setText(emoji);
            emojiText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            emojiText.setGravity(Gravity.CENTER);
            emojiText.setOnClickListener(v -> append(emoji));
            line.addView(emojiText, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1.0f));
        }
        // With a parent frame, the 96dp panel is added to that frame; otherwise it goes inside
        // this layout under the row.
        if (parentView != null) {
            parentView.addView(emojiView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(96)));
        } else {
            addView(emojiView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 96));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on an actual layout change is the delegate told the height of the visible window
        // frame.
        if (changed && delegate != null) {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            delegate.onWindowSizeChanged(rect.height());
        }
    }

    public void setDelegate(ChatActivityEnterViewDelegate delegate) {
        this.delegate = delegate;
    }

    /** The chat the input writes to: the Discover comments go to no chat (0), so there is nothing to keep. */
    public void setDialogId(long id, int account) {
    }

    /** The panel offers emojis only: there are no stickers or GIFs to allow here. */
    public void setAllowStickersAndGifs(boolean stickers, boolean gifs) {
    }

    public void updateFieldHint(String hint) {
        messageEditText.setHint(hint);
    }

    /** Adds the text at the cursor. */
    public void append(String text) {
        // With no selection, getSelectionStart gives -1, so the text goes in at position 0.
        int start = Math.max(messageEditText.getSelectionStart(), 0);
        messageEditText.getText().insert(start, text);
    }

    public boolean isKeyboardVisible() {
        // True while either the soft keyboard (as tracked) or the emoji panel is open.
        return keyboardVisible || isPopupShowing();
    }

    public void openKeyboard() {
        keyboardVisible = true;
        messageEditText.requestFocus();
        AndroidUtilities.showKeyboard(messageEditText);
    }

    public void closeKeyboard() {
        keyboardVisible = false;
        hidePopup(false);
        AndroidUtilities.hideKeyboard(messageEditText);
        // An empty field on close tells an IAspect fragment interceptor(true); text left in the
        // field skips the call.
        if (messageEditText.length() == 0 && parentFragment instanceof IAspect) {
            ((IAspect) parentFragment).interceptor(true);
        }
    }

    private void showPopup() {
        // The soft keyboard is hidden first, so the panel takes its place instead of showing
        // beside it.
        AndroidUtilities.hideKeyboard(messageEditText);
        keyboardVisible = false;
        emojiView.setVisibility(VISIBLE);
        if (parentView != null) {
            // The parent frame is asked to lay out again, so getEmojiPadding is used with the
            // panel now shown.
            parentView.requestLayout();
        }
    }

    public boolean isPopupShowing() {
        return emojiView.getVisibility() == VISIBLE;
    }

    public void hidePopup(boolean byBackButton) {
        emojiView.setVisibility(GONE);
        if (parentView != null) {
            parentView.requestLayout();
        }
    }

    /** The height the emoji panel takes below the input in the parent frame. */
    public int getEmojiPadding() {
        // With a parent frame and the panel open, this returns dp(96), for example 192 px at
        // density 2. It returns 0 otherwise, since a panel inside this layout already adds to its
        // height.
        return parentView != null && isPopupShowing() ? emojiView.getLayoutParams().height : 0;
    }

    public boolean isPopupView(View view) {
        return view == emojiView;
    }

    /**
     * A panel held in the parent frame is removed from it here; a panel inside this layout leaves
     * with this view.
     */
    public void onDestroy() {
        AndroidUtilities.hideKeyboard(messageEditText);
        if (parentView != null) {
            parentView.removeView(emojiView);
        }
    }
}
