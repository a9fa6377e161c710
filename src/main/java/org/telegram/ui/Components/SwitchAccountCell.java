/*
 * Builds a title row that folds out a list of the signed-in accounts, and holds AccountManager,
 * whose static helpers scan UserConfig's fixed account slots. The cell does not switch, add or log
 * out accounts itself: each tap goes to the AccountDelegate, which may then call AccountManager.
 * The list is rebuilt from UserConfig each time it unfolds and thrown away when it closes, so it
 * shows the accounts as they were when it was opened.
 */
package org.telegram.ui.Components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginV2Activity;

import java.util.ArrayList;
import java.util.List;

/** The account switcher of the Me tab, and the device's accounts behind it. */
public class SwitchAccountCell extends LinearLayout {

    /**
     * Receives the taps from the unfolded list; with none set, those taps do nothing.
     */
    public interface AccountDelegate {
        void didSwitchAccount(int account);

        void addNewAccount();

        void logout(int account);
    }

    /** The accounts signed in on this device (indexes 0..MAX_ACCOUNT_COUNT-1) and moving between them. */
    public static class AccountManager {

        /** The signed-in accounts, with or without the selected one. */
        public static List<Integer> getCurrentDevicesAccounts(boolean includeCurrent) {
            // Walks every slot, so the list comes out in slot order; it is empty when no slot is
            // activated.
            ArrayList<Integer> accounts = new ArrayList<>();
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                // A slot counts once its client is activated; the selected one is skipped only
                // when includeCurrent is false.
                if (UserConfig.getInstance(a).isClientActivated() && (includeCurrent || a != UserConfig.selectedAccount)) {
                    accounts.add(a);
                }
            }
            return accounts;
        }

        public static void switchToAccount(BaseFragment fragment, int account) {
            switchToAccount(fragment, account, true);
        }

        /** Selects the signed-in account; with showHome its home replaces the screens open. */
        public static void switchToAccount(BaseFragment fragment, int account, boolean showHome) {
            // A slot that is not signed in is left alone, so the selection never moves to an empty
            // account.
            if (!UserConfig.getInstance(account).isClientActivated()) {
                return;
            }
            UserConfig.selectedAccount = account;
            // The selection is written through slot 0's config, whichever account was chosen.
            UserConfig.getInstance(0).saveConfig(false);
            // the fragment may be off the stack already (a log out in between shows another home)
            if (showHome && ApplicationLoader.mActivity.get() instanceof LaunchActivity) {
                ((LaunchActivity) ApplicationLoader.mActivity.get()).showHome();
            }
        }

        /** Opens the sign-in for the first account index that is free. */
        public static void addNewAccountToDevice(BaseFragment fragment) {
            // Slots are tried from 0, so a freed slot in the middle is reused before later ones;
            // when every slot is taken, nothing opens.
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                if (!UserConfig.getInstance(a).isClientActivated()) {
                    fragment.presentFragment(new LoginV2Activity(a));
                    return;
                }
            }
        }
    }

    private AccountDelegate accountDelegate;
    /**
     * True while the list is unfolded; the title tap toggles on it.
     */
    private boolean expand;
    private final LinearLayout accountsLayout;

    /** A row "Switch account"; a tap unfolds the signed-in accounts (a tap switches, Log out on each) and Add account. */
    public SwitchAccountCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Theme.getColor("whiteSection"));

        TextView titleView = createText(context, LocaleController.getString("SwitchAccount", R.string.SwitchAccount), Theme.key_windowBackgroundWhiteBlackText);
        titleView.setOnClickListener(v -> {
            if (expand) {
                // Closing removes the rows rather than hiding them, so the next expand() does not
                // add them a second time.
                closeAll();
            } else {
                expand();
            }
        });
        addView(titleView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));

        accountsLayout = new LinearLayout(context);
        accountsLayout.setOrientation(VERTICAL);
        accountsLayout.setVisibility(GONE);
        addView(accountsLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    private static TextView createText(Context context, String text, String colorKey) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Theme.getColor(colorKey));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(AndroidUtilities.dp(15), 0, AndroidUtilities.dp(15), 0);
        return textView;
    }

    public void setAccountDelegate(AccountDelegate delegate) {
        accountDelegate = delegate;
    }

    public boolean isExpand() {
        return expand;
    }

    public void closeAll() {
        expand = false;
        accountsLayout.removeAllViews();
        accountsLayout.setVisibility(GONE);
    }

    /**
     * Adds one row for each signed-in account, the current one included, then an Add account row
     * if a slot is free, and shows the list.
     */
    private void expand() {
        expand = true;
        Context context = getContext();
        List<Integer> accounts = AccountManager.getCurrentDevicesAccounts(true);
        for (int account : accounts) {
            TLRPC.User user = UserConfig.getInstance(account).getCurrentUser();
            LinearLayout row = new LinearLayout(context);
            BackupImageView avatarView = new BackupImageView(context);
            avatarView.setRoundRadius(AndroidUtilities.dp(18));
            // Without a photo, only the AvatarDrawable placeholder shows.
            avatarView.setImage(user.photo != null ? user.photo.photo_small : null, "50_50", new AvatarDrawable(user, false), user);
            row.addView(avatarView, LayoutHelper.createLinear(36, 36, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));
            // The selected account's name is drawn in the link colour to mark it.
            String colorKey = account == UserConfig.selectedAccount ? "linkTextColor" : Theme.key_windowBackgroundWhiteBlackText;
            row.addView(createText(context, UserObject.getUserName(user), colorKey), LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
            TextView logoutView = createText(context, LocaleController.getString("LogOutTitle", R.string.LogOutTitle), "descriptionTextColor");
            logoutView.setOnClickListener(v -> {
                if (accountDelegate != null) {
                    // account is this row's own slot, captured by the lambda, not the selected
                    // account.
                    accountDelegate.logout(account);
                }
            });
            row.addView(logoutView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
            row.setOnClickListener(v -> {
                // A tap on the selected account's row does nothing.
                if (accountDelegate != null && account != UserConfig.selectedAccount) {
                    accountDelegate.didSwitchAccount(account);
                }
            });
            accountsLayout.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 56));
        }
        // When every slot is signed in there is no free slot, so no Add account row appears.
        if (accounts.size() < UserConfig.MAX_ACCOUNT_COUNT) {
            TextView addView = createText(context, LocaleController.getString("AddAccount", R.string.AddAccount), "linkTextColor");
            addView.setOnClickListener(v -> {
                if (accountDelegate != null) {
                    accountDelegate.addNewAccount();
                }
            });
            accountsLayout.addView(addView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        }
        accountsLayout.setVisibility(VISIBLE);
    }
}
