/*
 * Covers phone sign-in on LoginV2Activity against the in-process server. A new number creates a
 * user and lands on DiscoverActivity, and the same number signs back into that user. An empty
 * number is refused before any account is made, a new launch keeps the session, and a second slot
 * gets its own user. Identity is compared between UserConfig's client id and the server's
 * phone-to-id lookup.
 */
package org.telegram.ui;

import android.app.AlertDialog;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.Accounts;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.MessagesController;
import org.telegram.ui.discover.DiscoverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginV2ActivityTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private Object top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    @Test
    public void newPhoneCreatesAUserAndTheSamePhoneGetsItAgain() throws Exception {
        assertTrue(top() instanceof LoginV2Activity);
        // The number is typed with a plus sign and spaces, yet the lookup by bare digits finds the
        // same user.
        Accounts.signIn(activity, "+1 555 0100", "Alice");
        assertTrue(top() instanceof DiscoverActivity);
        int userId = UserConfig.getInstance(0).getClientUserId();
        assertEquals(userId, CloudServer.getInstance().getUserId("15550100"));
        assertEquals("Alice", MessagesController.getInstance(0).getUser(userId).first_name);

        // Logging out returns the slot to the login screen. The repeat sign-in passes an empty
        // name and must still reach the existing user id.
        MessagesController.getInstance(0).performLogout(1);
        Accounts.sync();
        assertTrue(top() instanceof LoginV2Activity);
        Accounts.signIn(activity, "15550100", "");
        assertEquals(userId, UserConfig.getInstance(0).getClientUserId());
    }

    @Test
    public void emptyPhoneIsRefusedAndNothingIsSent() throws Exception {
        Accounts.signIn(activity, "", "Bob");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(org.telegram.messenger.R.string.InvalidPhoneNumber), shadowOf(dialog).getMessage().toString());
        assertTrue(top() instanceof LoginV2Activity);
        // A server id of 0 for the empty phone shows no user was created for it.
        assertEquals(0, CloudServer.getInstance().getUserId(""));
        assertTrue(!UserConfig.getInstance(0).isClientActivated());
    }

    @Test
    public void aNewLaunchStaysSignedIn() throws Exception {
        Accounts.signIn(activity, "15550101", "Carol");
        int userId = UserConfig.getInstance(0).getClientUserId();
        // A second activity built in the same test process opens straight onto DiscoverActivity
        // with the same current user.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(second.getActionBarLayout().getLastFragment() instanceof DiscoverActivity);
        assertEquals(userId, UserConfig.getInstance(0).getCurrentUser().id);
    }

    @Test
    public void aSecondAccountGetsAnotherUser() throws Exception {
        Accounts.signIn(activity, "15550102", "Dan");
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550103", "Eve");
        // Signing into slot 1 also makes it the selected account.
        assertEquals(1, UserConfig.selectedAccount);
        int first = UserConfig.getInstance(0).getClientUserId();
        int second = UserConfig.getInstance(1).getClientUserId();
        assertNotEquals(first, second);
        assertEquals(first, CloudServer.getInstance().getUserId("15550102"));
        assertEquals(second, CloudServer.getInstance().getUserId("15550103"));
        assertEquals("Eve", UserConfig.getInstance(1).getCurrentUser().first_name);
    }
}
