/*
 * Shows one text field and a Send item in the action bar. The field is prefilled with a greeting
 * that names the signed-in user and is capped at 30 characters. send builds an add-contact request
 * from the fragment arguments user_id, way_index and way_chat_id plus the field's text, and the
 * requesting flag allows only one request in flight at a time. On success the response's updates
 * are processed, then on the UI thread a toast appears and the screen closes. On failure an error
 * is shown and sending is enabled again.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;

/** The larger program's verification message for a friend request: at most 30 characters; Send asks the user with it. */
public class FriendsVertifyActivity extends BaseFragment {

    private EditText messageField;
    /**
     * True while a request is in flight; it is reset only on error, because success closes the
     * screen.
     */
    private boolean requesting;

    public FriendsVertifyActivity(Bundle args) {
        super(args);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("FriendRequest", R.string.FriendRequest));
        // Item id 1 is the Send text item, 70 wide, coloured with the request_agree theme key.
        actionBar.createMenu().addTextItemWithWidth(1, LocaleController.getString("Send", R.string.Send), Theme.getColor("request_agree"), 70);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    send();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
        messageField = new EditText(context);
        messageField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The filter caps typing and pasting at 30 characters. TextView filters also apply to
        // setText, so the prefilled greeting below is cut if it is longer.
        messageField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        messageField.setHint(LocaleController.getString("SendFriendRequest", R.string.SendFriendRequest));
        TLRPC.User self = UserConfig.getInstance(currentAccount).getCurrentUser();
        // formatString fills the greeting's placeholder with the signed-in user's display name.
        messageField.setText(LocaleController.formatString("FriendRequestHello", R.string.FriendRequestHello, UserObject.getUserName(self)));
        messageField.setBackgroundColor(Theme.getColor("whiteSection"));
        messageField.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(12), AndroidUtilities.dp(16), AndroidUtilities.dp(12));
        frameLayout.addView(messageField, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 0, 12, 0, 0));
        fragmentView = frameLayout;
        return fragmentView;
    }

    private void send() {
        // Repeated taps while a request is pending are dropped.
        if (requesting) {
            return;
        }
        requesting = true;
        TLRPC.TL_userscc_addContact req = new TLRPC.TL_userscc_addContact();
        // Each missing argument defaults to 0, here and for the way values below.
        req.id = MessagesController.getInstance(currentAccount).getInputUser(arguments.getInt("user_id", 0));
        req.comment = messageField.getText().toString();
        req.way = MessagesController.getWay(arguments.getInt("way_index", 0), arguments.getInt("way_chat_id", 0));
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                // Only a successful response is processed, and it is cast to TLRPC.Updates before
                // the switch to the UI thread.
                MessagesController.getInstance(currentAccount).processUpdates((TLRPC.Updates) response, false);
            }
            // Toasts, dialogs and finishing the fragment run on the main thread.
            AndroidUtilities.runOnUIThread(() -> {
                if (error == null) {
                    AlertsCreator.showSimpleToast(this, LocaleController.getString("SentSuccessfully", R.string.SentSuccessfully));
                    finishFragment();
                } else {
                    // Sending is enabled again so the user can retry after the error is shown.
                    requesting = false;
                    AlertsCreator.processError(currentAccount, error, this, req);
                }
            });
        });
    }
}
