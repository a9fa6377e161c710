/*
 * Makes one centered label per emoji string, each with equal weight; a tap passes that emoji and
 * the value set by position() to the listener, if one is set.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** A row of emojis; a tap hands the emoji and the card's position to the listener. */
public class QuickEmojiLayout extends LinearLayout {

    public interface OnEmojiClickListener {
        void onEmojiClickListener(String emoji, int position);
    }

    private OnEmojiClickListener onEmojiClickListener;
    /**
     * Read at tap time, so a reused row reports the latest value; it is 0 until set.
     */
    private int position;

    public QuickEmojiLayout(Context context, List<String> emojis, int gravity) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(gravity);
        for (String emoji : emojis) {
            TextView emojiView = new TextView(context);
            emojiView.setText(emoji);
            emojiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            emojiView.setGravity(Gravity.CENTER);
            emojiView.setOnClickListener(v -> {
                if (onEmojiClickListener != null) {
                    onEmojiClickListener.onEmojiClickListener(emoji, position);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the emojis.
            addView(emojiView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void position(int position) {
        this.position = position;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        onEmojiClickListener = listener;
    }
}
