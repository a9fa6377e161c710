/*
 * A screen for the chat with the user whose id comes in the arguments under "user_id"; its content
 * is a plain gray frame under the action bar. The title is Saved Messages when that id is the
 * current account's own, otherwise the user's name, and the back item closes the screen.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;

/** The larger program's chat with a user; here its title: the user's name, or Saved Messages for oneself. */
public class ChatActivity extends BaseFragment {

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        // A missing "user_id" gives 0.
        int userId = arguments.getInt("user_id", 0);
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(userId);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        // Comparing ids first means the own-account title does not depend on the user being
        // loaded.
        actionBar.setTitle(userId == UserConfig.getInstance(currentAccount).getClientUserId()
                ? LocaleController.getString("SavedMessages", R.string.SavedMessages) : UserObject.getUserName(user));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Only id -1 is handled; any other menu id does nothing.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        fragmentView = new FrameLayout(context);
        fragmentView.setBackgroundColor(Theme.getColor("windowBackgroundGray"));
        return fragmentView;
    }
}
