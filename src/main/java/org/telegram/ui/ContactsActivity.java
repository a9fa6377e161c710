/*
 * Builds the Contacts tab root with two rows: one opens the friend-request list and one opens the
 * add-friends screen. The New friends row's value shows the account's unread friend-notice count
 * from UserConfig. That count is refreshed in onResume and whenever NotificationCenter posts
 * updateContactRequest for this fragment's account. The observer is registered in onFragmentCreate
 * and removed in onFragmentDestroy, so notifications arrive only between those two calls, and a
 * refresh draws nothing until createView has made the row.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.LayoutHelper;

/**
 * The Contacts tab: the larger program's contacts screen, here only its two entries, New friends
 * (the friend requests, with the count of unread ones) and Add friends.
 */
public class ContactsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Kept so updateUnreadCount can rewrite the row's value text; it is null until createView
     * runs.
     */
    private ImageTextCell newFriendsCell;

    @Override
    public boolean onFragmentCreate() {
        // Listens only on the current account's NotificationCenter, so request changes on other
        // accounts leave this tab alone.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateContactRequest);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateContactRequest);
    }

    @Override
    public View createView(Context context) {
        // 0 sets no back button image, as fits a tab root that nothing is popped back from.
        actionBar.setBackButtonImage(0);
        actionBar.setCastShadows(false);
        actionBar.setBigTitle(true);
        actionBar.setTitle(LocaleController.getString("Contacts", R.string.Contacts));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));

        newFriendsCell = new ImageTextCell(context);
        newFriendsCell.setBackgroundColor(Theme.getColor("whiteSection"));
        // This row's text is set by updateUnreadCount, not here, so the label and count are always
        // written together.
        newFriendsCell.setOnClickListener(v -> presentFragment(new FriendNoticeActivity()));
        layout.addView(newFriendsCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        ImageTextCell addFriendsCell = new ImageTextCell(context);
        addFriendsCell.setBackgroundColor(Theme.getColor("whiteSection"));
        addFriendsCell.setText(LocaleController.getString("AddFriends", R.string.AddFriends), false);
        addFriendsCell.setOnClickListener(v -> presentFragment(new AddFriendsActivity()));
        layout.addView(addFriendsCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));

        fragmentView = layout;
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the screen, since the count can change while another
        // fragment is on top.
        updateUnreadCount();
    }

    private void updateUnreadCount() {
        // A notification can arrive before createView, when the cell doesn't exist yet; nothing is
        // drawn then, and onResume fills the row later.
        if (newFriendsCell != null) {
            int count = UserConfig.getInstance(currentAccount).friendNoticesUnreadCount;
            // Zero or a negative count gives a null value, so no number shows; a count of 3 shows
            // "3".
            newFriendsCell.setTextAndValueText(LocaleController.getString("FriendNotice", R.string.FriendNotice), count > 0 ? String.valueOf(count) : null, true);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateContactRequest) {
            updateUnreadCount();
        }
    }
}
