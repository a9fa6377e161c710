/*
 * Lets the user type an invitation code and submit it with the action bar's Done item as an
 * auth.useInviteCode request. sendCode trims the text and skips empty input or a request already
 * in flight. The reply is handled on the UI thread: an error goes to AlertsCreator.processError
 * and leaves the screen open, while success shows a toast and closes it. The requesting flag is
 * the only state shared between the click path and the callback.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;

/** Fill in invitation code: Done sends the code; the cloud records the account as invited by the code's owner. */
public class InviteCodeEditActivity extends BaseFragment {

    /**
     * Menu item id; it must differ from -1, which the back button uses.
     */
    private static final int done_button = 1;

    private EditText codeField;
    /**
     * True from sending until the reply arrives, so repeated Done taps send only one request.
     */
    private boolean requesting;

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("FillInInvitationCode", R.string.FillInInvitationCode));
        actionBar.setTitleCenter(true);
        actionBar.createMenu().addTextItemWithWidth(done_button, LocaleController.getString("Done", R.string.Done), Theme.getColor("linkTextColor"), 64);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    sendCode();
                }
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        codeField = new EditText(context);
        codeField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        codeField.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        codeField.setHint(LocaleController.getString("InvitationCode", R.string.InvitationCode));
        codeField.setSingleLine(true);
        // Opens a capital-letter keyboard; the text itself is sent as typed, only trimmed.
        codeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        layout.addView(codeField, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24, 20, 24, 0));
        fragmentView = layout;
        return fragmentView;
    }

    private void sendCode() {
        String code = codeField.getText().toString().trim();
        // Whitespace-only input trims to length 0 and is ignored, like an empty field.
        if (requesting || code.length() == 0) {
            return;
        }
        TLRPC.TL_auth_useInviteCode req = new TLRPC.TL_auth_useInviteCode();
        req.code = code;
        requesting = true;
        // The callback runs off the UI thread, so its handling is posted back before the fragment
        // or its views are touched.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared before the error check, so Done can be tapped again after a failure.
            requesting = false;
            if (error != null) {
                // req is passed so the error handler knows which request failed.
                AlertsCreator.processError(currentAccount, error, this, req);
                return;
            }
            AlertsCreator.showSimpleToast(this, LocaleController.getString("InvitationCodeFilled", R.string.InvitationCodeFilled));
            finishFragment();
        }));
    }
}
