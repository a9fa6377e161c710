/*
 * Builds a vertical form with a phone field, a first-name field and a Done button, and Done runs
 * signIn. signIn strips the phone to digits and sends one TL_auth_signUp for the fragment's
 * account. On the UI thread it then stores the returned user, selects that account, saves the
 * config and shows the home screen. The requesting flag is set just before the request goes out
 * and cleared when its answer arrives, so taps in between send nothing.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/** Sign-in: a phone number and a first name; the cloud signs that phone in on this account. */
public class LoginV2Activity extends BaseFragment {

    private EditText phoneField;
    private EditText firstNameField;
    /**
     * True from the moment a request is sent until its callback runs; signIn returns at once while
     * it is set, so at most one request is in flight.
     */
    private boolean requesting;

    public LoginV2Activity(int account) {
        // The account index used by every request, config and controller call below.
        currentAccount = account;
    }

    @Override
    public View createView(Context context) {
        actionBar.setTitle(LocaleController.getString("YourPhone", R.string.YourPhone));
        actionBar.setTitleCenter(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        fragmentView = layout;

        // createField appends in call order, so the phone field sits above the first name.
        phoneField = createField(context, layout, "PhoneNumber", R.string.PhoneNumber);
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
        firstNameField = createField(context, layout, "FirstName", R.string.FirstName);
        firstNameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        TextView doneButton = new TextView(context);
        doneButton.setText(LocaleController.getString("Done", R.string.Done));
        doneButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        doneButton.setTextColor(0xffffffff);
        doneButton.setGravity(Gravity.CENTER);
        doneButton.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor("featuredStickers_addedIcon")));
        doneButton.setOnClickListener(v -> signIn());
        layout.addView(doneButton, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24, 30, 24, 0));
        return fragmentView;
    }

    /**
     * Builds a single-line themed field with the localized hint for key/res, adds it to the layout
     * with 24dp sides and a 20dp top margin, and returns it so the caller can set its input type.
     */
    private EditText createField(Context context, LinearLayout layout, String key, int res) {
        EditText field = new EditText(context);
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        field.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        field.setHint(LocaleController.getString(key, res));
        field.setSingleLine(true);
        layout.addView(field, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 24, 20, 24, 0));
        return field;
    }

    private void signIn() {
        if (requesting) {
            return;
        }
        // Keeps digits only, so "+1 (555) 010-0000" becomes "15550100000".
        String phone = phoneField.getText().toString().replaceAll("[^0-9]", "");
        // Empty input, or input with no digit such as "+-", ends here with an alert and no
        // request.
        if (phone.length() == 0) {
            AlertsCreator.showSimpleAlert(this, LocaleController.getString("InvalidPhoneNumber", R.string.InvalidPhoneNumber));
            return;
        }
        TLRPC.TL_auth_signUp req = new TLRPC.TL_auth_signUp();
        req.phone_number = phone;
        // Sent as typed: not trimmed, and possibly empty.
        req.first_name = firstNameField.getText().toString();
        requesting = true;
        // The answer is handled on the UI thread because it touches the flag, alerts and the
        // activity.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            // Cleared before either branch, so after an error the form can be sent again.
            requesting = false;
            if (error != null) {
                AlertsCreator.processError(currentAccount, error, this, req);
                return;
            }
            // On success the response is taken to be an authorization that carries the user.
            TLRPC.TL_auth_authorization res = (TLRPC.TL_auth_authorization) response;
            UserConfig.getInstance(currentAccount).setCurrentUser(res.user);
            UserConfig.selectedAccount = currentAccount;
            UserConfig.getInstance(currentAccount).saveConfig(true);
            ArrayList<TLRPC.User> users = new ArrayList<>();
            users.add(res.user);
            MessagesController.getInstance(currentAccount).putUsers(users, false);
            UserConfig.getInstance(0).saveConfig(false);
            ((LaunchActivity) getParentActivity()).showHome();
        }));
    }
}
