/*
 * Rebuilds its children from a list of top comments: each comment becomes one text line, followed
 * by one line for each of its replies. Every line carries a click action that reports the comment,
 * the card position, the top comment's index and the ids needed to reply. line builds the styled
 * text, and addLine creates the view and runs the action only when a listener is set.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.api.model.CommentCommentModel;
import org.telegram.ui.discover.api.model.MessageCommentModel;

import java.util.List;

/** A card's comment preview: each top comment, and the replies added under it here; a tap on one asks to reply to it. */
public class DiscoverCommentLayout extends LinearLayout {

    /**
     * comment is a MessageCommentModel for a top-comment line or a CommentCommentModel for a reply
     * line; commentId is empty for a top-comment line.
     */
    public interface OnClickListener {
        void onClick(Object comment, int position, int parent, String messageCommentId, String commentId);
    }

    private OnClickListener clickListener;
    /**
     * The card's index, read when a line is tapped, so the click reports the latest value given to
     * setPosition.
     */
    private int position;

    public DiscoverCommentLayout(Context context) {
        this(context, null);
    }

    public DiscoverCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15), 0);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void initDiscoverComments(List<MessageCommentModel> comments) {
        // Drops the previous lines first, so a reused layout shows only the new list.
        removeAllViews();
        // Hidden for null or empty input; an empty list then simply runs the loop zero times.
        setVisibility(comments == null || comments.isEmpty() ? GONE : VISIBLE);
        if (comments == null) {
            return;
        }
        for (int a = 0; a < comments.size(); a++) {
            MessageCommentModel comment = comments.get(a);
            // The top comment's index, passed as parent both for its own line and for each of its
            // replies.
            final int parent = a;
            addLine(line(comment.getUser_info(), null, comment.getContents()),
                    () -> clickListener.onClick(comment, position, parent, comment.getId(), ""));
            if (comment.getComments() == null) {
                continue;
            }
            for (CommentCommentModel reply : comment.getComments()) {
                // The second name is the user of the comment the reply points at, when there is
                // one; without it, the line shows only the sender.
                addLine(line(reply.getUser(), reply.getComment() != null ? reply.getComment().getUser() : null, reply.getContents()),
                        () -> clickListener.onClick(reply, position, parent, comment.getId(), reply.getId()));
            }
        }
    }

    private CharSequence line(TLRPC.User from, TLRPC.User to, String contents) {
        // The sender's name is bold; when to is set, " Reply " and the bold recipient name follow,
        // then ": " and the contents, so A answering B with "hi" reads "A Reply B: hi" (the Reply
        // word is localized).
        SpannableStringBuilder text = new SpannableStringBuilder(UserObject.getUserName(from));
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (to != null) {
            text.append(" ").append(LocaleController.getString("Reply", R.string.Reply)).append(" ");
            int start = text.length();
            text.append(UserObject.getUserName(to));
            text.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Null contents show as empty text after the colon.
        return text.append(": ").append(contents == null ? "" : contents);
    }

    private void addLine(CharSequence text, Runnable onClick) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        textView.setPadding(0, AndroidUtilities.dp(3), 0, AndroidUtilities.dp(3));
        textView.setText(text);
        textView.setOnClickListener(v -> {
            // The listener is checked at tap time, so lines built before setClickListener work
            // once it is set, and taps with no listener do nothing.
            if (clickListener != null) {
                onClick.run();
            }
        });
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
