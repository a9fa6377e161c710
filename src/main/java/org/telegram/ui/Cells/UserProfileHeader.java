/*
 * Builds a profile header from two stacked views: a cover image filling the frame and an 80dp
 * round avatar with a white stroke, 16dp above the bottom centre. The constructor fills both right
 * away. updateCover re-reads the cover index saved for this user, and updateAvatar reads the user
 * from the account that was selected when the header was made. scrollY shifts only the avatar, and
 * clear empties its image.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

/** The top of a profile: the cover picked in CoverSelectActivity (the "coverconfig" preference) with the avatar over its bottom. */
public class UserProfileHeader extends FrameLayout {

    /**
     * Cover pictures by index; the saved index picks one of these four.
     */
    private static final int[] covers = {
            R.drawable.select_photography_bg_1,
            R.drawable.select_photography_bg_2,
            R.drawable.select_photography_bg_3,
            R.drawable.select_photography_bg_4,
    };

    private final ImageView coverImage;
    private final BackupImageView avatarImage;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final int userId;
    /**
     * Read once at construction, so a later account switch does not change which
     * MessagesController updateAvatar asks.
     */
    private final int currentAccount = UserConfig.selectedAccount;

    public UserProfileHeader(Context context, BaseFragment fragment, int userId, boolean needFloating) {
        super(context);
        this.userId = userId;

        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImage, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        avatarImage = new BackupImageView(context);
        // A radius of 40dp, half the 80dp side, turns the square avatar into a circle.
        avatarImage.setRoundRadius(AndroidUtilities.dp(40));
        avatarImage.setStroke(AndroidUtilities.dp(2), 0xffffffff);
        addView(avatarImage, LayoutHelper.createFrame(80, 80, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0, 0, 16));
        // Both run here so the header shows a cover and, if the user is loaded, an avatar as soon
        // as it is built.
        updateCover();
        updateAvatar();
    }

    public View getAvatarImage() {
        return avatarImage;
    }

    public void updateCover() {
        // The key is "current_cover_" plus the user id, for example current_cover_42; with nothing
        // saved the index is 0.
        int cover = ApplicationLoader.applicationContext.getSharedPreferences("coverconfig", Context.MODE_PRIVATE).getInt("current_cover_" + userId, 0);
        // An out-of-range index such as 4 or -1 falls back to 0 instead of throwing.
        coverImage.setImageResource(covers[cover >= 0 && cover < covers.length ? cover : 0]);
    }

    public void updateAvatar() {
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(userId);
        // A user not loaded yet leaves the avatar showing whatever it had.
        if (user == null) {
            return;
        }
        avatarDrawable.setInfo(user);
        // With no photo the file is null and the drawable built from the user's info is all that
        // shows.
        avatarImage.setImage(user.photo != null ? user.photo.photo_small : null, "80_80", avatarDrawable, user);
    }

    /** Moves the avatar with the text below it while the bio opens or closes. */
    public void scrollY(float y) {
        // A translation moves only where the avatar is drawn; its layout position stays the same.
        avatarImage.setTranslationY(y);
    }

    public void clear() {
        // Passes a null drawable, which reaches the receiver as a null source and a null thumb.
        avatarImage.setImageDrawable(null);
    }

    /** The header starts no activity of its own here: nothing comes back to it, and it has no picked path to keep. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void putPath(Bundle outState) {

    }

    public void getPath(Bundle args) {

    }
}
