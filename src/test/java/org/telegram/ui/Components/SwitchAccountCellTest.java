/*
 * Exercises account handling from SettingsInerActivity. Setup signs Ann in and puts settings on
 * top. Adding an account pushes LoginV2Activity and signs in at the next index,
 * AccountManager.switchToAccount moves between accounts, and logging out ends the server session.
 * After a logout the app moves to another signed-in account, or to sign-in when none is left. The
 * helpers reopen settings first, because a sign-in or logout leaves a different screen on top.
 */
package org.telegram.ui.Components;

import android.content.DialogInterface;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.Accounts;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginV2Activity;
import org.telegram.ui.SettingsInerActivity;
import org.telegram.ui.discover.DiscoverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Accounts from the settings list: add one, switch between them (as the Me tab's switcher does), log out. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountCellTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550511", "Ann");
        settings();
    }

    /** The settings screen over the home (the Me tab opens it in the larger program). */
    private void settings() {
        // Presenting settings only when it is not already on top avoids stacking two copies of the
        // same screen.
        if (!(top() instanceof SettingsInerActivity)) {
            activity.presentFragment(new SettingsInerActivity());
        }
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    private void addAccount(String phone, String name) throws Exception {
        settings();
        Accounts.tap(top().getFragmentView(), "Add account");
        Accounts.signIn(activity, phone, name);
    }

    private void logOut() throws Exception {
        settings();
        Accounts.tap(top().getFragmentView(), "Log out");
        // The logout confirmation is taken to be the latest alert dialog, and its positive button
        // confirms the logout.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.sync();
    }

    @Test
    public void addAccountSignsTheNextIndexInAndSwitchingBackSelectsTheFirst() throws Exception {
        Accounts.tap(top().getFragmentView(), "Add account");
        assertTrue(top() instanceof LoginV2Activity);
        assertEquals(2, activity.getActionBarLayout().fragmentsStack.size());
        Accounts.signIn(activity, "15550512", "Ben");
        // The new account takes index 1 and becomes the selected account, with the Discover home
        // on top after sign-in.
        assertEquals(1, UserConfig.selectedAccount);
        assertEquals("Ben", UserConfig.getInstance(1).getCurrentUser().first_name);
        assertTrue(top() instanceof DiscoverActivity);
        // With account 1 selected, getCurrentDevicesAccounts(false) is expected to list only 0,
        // the other signed-in account.
        assertEquals("[0]", SwitchAccountCell.AccountManager.getCurrentDevicesAccounts(false).toString());

        SwitchAccountCell.AccountManager.switchToAccount(top(), 0);
        assertEquals(0, UserConfig.selectedAccount);
        assertEquals("Ann", UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser().first_name);

        // A third account takes index 2 even though account 0 was selected; after that, settings
        // no longer shows "Add account".
        addAccount("15550513", "Cat");
        assertEquals(2, UserConfig.selectedAccount);
        settings();
        assertNull(Accounts.findText(top().getFragmentView(), "Add account"));
    }

    @Test
    public void logOutEndsTheSessionOnTheStandInAndGoesToTheOtherAccountThenToSignIn() throws Exception {
        int ann = CloudServer.getInstance().getUserId("15550511");
        addAccount("15550514", "Dov");
        int dov = CloudServer.getInstance().getUserId("15550514");
        SwitchAccountCell.AccountManager.switchToAccount(top(), 0);

        logOut();
        // Only the account that logged out loses its CloudServer session; Dov stays signed in,
        // while account 0 is deactivated on the device.
        assertFalse(CloudServer.getInstance().isSignedIn(ann));
        assertTrue(CloudServer.getInstance().isSignedIn(dov));
        assertFalse(UserConfig.getInstance(0).isClientActivated());
        // With another account still signed in, logout selects it and shows Discover; logging out
        // the last account leads to LoginV2Activity.
        assertEquals(1, UserConfig.selectedAccount);
        assertTrue(top() instanceof DiscoverActivity);

        logOut();
        assertFalse(CloudServer.getInstance().isSignedIn(dov));
        assertTrue(top() instanceof LoginV2Activity);
    }
}
