/*
 * Shows one user as a fixed 64dp row: a 44dp round avatar at the left and, beside it, the user's
 * name ending in an ellipsis when too long. setUser fills both.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/** A user who registered with one's invitation code: avatar and name. */
public class InvitationUserCell extends FrameLayout {

    private final BackupImageView avatarImageView;
    private final TextView nameTextView;

    public InvitationUserCell(Context context) {
        super(context);
        avatarImageView = new BackupImageView(context);
        // A 22dp radius on a 44dp image makes it a circle.
        avatarImageView.setRoundRadius(AndroidUtilities.dp(22));
        addView(avatarImageView, LayoutHelper.createFrame(44, 44, Gravity.LEFT | Gravity.CENTER_VERTICAL, 15, 0, 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // The 71dp left margin clears the avatar: 15dp margin plus 44dp width plus a 12dp gap.
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL, 71, 0, 15, 0));
    }

    public void setUser(TLRPC.User user) {
        nameTextView.setText(UserObject.getUserName(user));
        // The user must not be null. A user with no photo passes a null image location along with
        // an AvatarDrawable built from the user.
        avatarImageView.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", new AvatarDrawable(user, false), user);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always 64dp, whatever the parent asks; the width spec passes through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(64), MeasureSpec.EXACTLY));
    }
}
