package org.telegram.ui.Components;

import android.content.Context;
import android.widget.LinearLayout;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginV2Activity;

import java.util.ArrayList;
import java.util.List;

/** The account switcher of the Me tab, and the device's accounts behind it. */
public class SwitchAccountCell extends LinearLayout {

    public interface AccountDelegate {
        void didSwitchAccount(int account);

        void addNewAccount();

        void logout(int account);
    }

    /** The accounts signed in on this device (indexes 0..MAX_ACCOUNT_COUNT-1) and moving between them. */
    public static class AccountManager {

        /** The signed-in accounts, with or without the selected one. */
        public static List<Integer> getCurrentDevicesAccounts(boolean includeCurrent) {
            ArrayList<Integer> accounts = new ArrayList<>();
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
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
            if (!UserConfig.getInstance(account).isClientActivated()) {
                return;
            }
            UserConfig.selectedAccount = account;
            UserConfig.getInstance(0).saveConfig(false);
            // the fragment may be off the stack already (a log out in between shows another home)
            if (showHome && ApplicationLoader.mActivity.get() instanceof LaunchActivity) {
                ((LaunchActivity) ApplicationLoader.mActivity.get()).showHome();
            }
        }

        /** Opens the sign-in for the first account index that is free. */
        public static void addNewAccountToDevice(BaseFragment fragment) {
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                if (!UserConfig.getInstance(a).isClientActivated()) {
                    fragment.presentFragment(new LoginV2Activity(a));
                    return;
                }
            }
        }
    }

    public SwitchAccountCell(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }
}
