/*
 * Builds a fixed-height row once in the constructor: a round photo, a one-line title and a check
 * mark. setChat then rebinds the row for each group, and the check shows only when the group's id
 * matches the id passed as selected.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/** A group row of the group picker: its photo, its title, and a check when it is the selected one. */
public class ChatChannelCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final ImageView checkImageView;

    public ChatChannelCell(Context context) {
        super(context);
        setBackgroundColor(Theme.getColor("whiteSection"));

        avatarImageView = new BackupImageView(context);
        avatarImageView.setRoundRadius(AndroidUtilities.dp(22));
        // A 44dp photo with a 22dp corner radius, so it is drawn as a circle.
        addView(avatarImageView, LayoutHelper.createFrame(44, 44, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The 50dp right margin keeps the title clear of the 19dp-wide check, which sits 15dp from
        // the right edge.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 72, 0, 50, 0));

        checkImageView = new ImageView(context);
        checkImageView.setImageResource(R.drawable.sticker_added);
        // MULTIPLY tints the check icon with the theme's added-icon color.
        checkImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("featuredStickers_addedIcon"), PorterDuff.Mode.MULTIPLY));
        addView(checkImageView, LayoutHelper.createFrame(19, 14, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 15, 0));
    }

    public void setChat(TLRPC.Chat chat, int selectedGroupId) {
        avatarDrawable.setInfo(chat);
        // When the chat has no photo, the avatarDrawable filled from the chat on the line above is
        // shown as the placeholder.
        avatarImageView.setImage(chat.photo != null ? chat.photo.photo_small : null, "50_50", avatarDrawable, chat);
        nameTextView.setText(chat.title);
        // The check shows only for the chat whose id equals selectedGroupId; INVISIBLE hides it
        // but keeps its place in the frame.
        checkImageView.setVisibility(chat.id == selectedGroupId ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keeps the width the parent offers but forces the height to exactly 64dp, whatever the
        // children ask for.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }
}
