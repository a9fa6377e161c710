/*
 * Tests the Me tab of a signed-in launch activity: its header texts, the screen each row opens,
 * the QR and help actions, and adding, switching and logging out accounts through a
 * SwitchAccountCell. open taps a row, checks that the bottom bar is hidden while the pushed screen
 * shows, then presses back, so each row check starts from the Me tab again. find is a depth-first
 * search for the first view of a given class.
 */
package org.telegram.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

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
import org.telegram.ui.Components.SwitchAccountCell;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550901", "Ann");
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /**
     * The bottom bar is taken to be the second child of the view with id 0. Its visibility tells
     * whether a pushed screen covers the tabs.
     */
    private View bottomBar() {
        return ((ViewGroup) activity.findViewById(0)).getChildAt(1);
    }

    /** Taps the row showing the text and returns the screen it opened, going back to the Me tab after. */
    private BaseFragment open(String text) throws Exception {
        Accounts.tap(top().getFragmentView(), text);
        BaseFragment screen = top();
        assertEquals(View.GONE, bottomBar().getVisibility());
        activity.onBackPressed();
        Accounts.sync();
        return screen;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // The loop runs only while the view itself is not a match, so a matching view is returned
        // without searching its children. Otherwise the first match in child order wins, or null
        // if there is none.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    @Test
    public void meShowsTheUserAndEachRowOpensItsScreen() throws Exception {
        int self = UserConfig.getInstance(0).getClientUserId();
        // The username and a recent app are set on the server before the tab opens, so the header
        // shows the handle and the Application row appears.
        CloudServer.getInstance().setUsername(self, "ann");
        CloudServer.getInstance().addRecentBotApp(self, "Weather", "https://weather.example/app", false, true);
        assertTrue(top() instanceof org.telegram.ui.discover.DiscoverActivity);
        Accounts.tab(activity, "Me");
        assertEquals(View.VISIBLE, bottomBar().getVisibility());
        assertTrue(Accounts.texts(top().getFragmentView()).containsAll(List.of("Ann", "+1 555 0901", "@ann", "Application")));

        assertTrue(open("Ann") instanceof NewProfileActivity);
        assertEquals("Saved Messages", open("Saved Messages").getActionBar().getTitleTextView().getText().toString());
        assertTrue(open("Recent calls") instanceof CallLogActivity);
        assertTrue(open("Invitation code") instanceof MyInvitationCodeActivity);
        assertTrue(open("Stickers") instanceof StickersActivity);
        assertTrue(open("Settings") instanceof SettingsInerActivity);
        // Application is not checked through open, because its list has to be read before going
        // back.
        Accounts.tap(top().getFragmentView(), "Application");
        assertTrue(top() instanceof BotAppListActivity);
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Weather"));
        activity.onBackPressed();

        // The header is the first child of the fragment view's first child. Clicking the header's
        // third child must open QRCodeActivity.
        View header = ((ViewGroup) ((ViewGroup) top().getFragmentView()).getChildAt(0)).getChildAt(0);
        ((ViewGroup) header).getChildAt(2).performClick();
        assertTrue(top() instanceof QRCodeActivity);
        activity.onBackPressed();

        Accounts.tap(top().getFragmentView(), "Help");
        // The help row starts a VIEW intent rather than pushing a fragment, and its address
        // carries the language code en in the query.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://www.messenger-help.example/help.html?lang=en", help.getDataString());
    }

    @Test
    public void aSecondAccountIsAddedSwitchedToAndLoggedOut() throws Exception {
        Accounts.tab(activity, "Me");
        Accounts.tap(top().getFragmentView(), "Settings");
        // Add account under Settings leads to login. Signing in returns to MeActivity, which now
        // shows the new account.
        Accounts.tap(top().getFragmentView(), "Add account");
        Accounts.signIn(activity, "15550902", "Ben");
        int ben = CloudServer.getInstance().getUserId("15550902");
        assertTrue(top() instanceof MeActivity);
        assertTrue(Accounts.texts(top().getFragmentView()).containsAll(List.of("Ben", "+1 555 0902")));

        SwitchAccountCell switcher = find(top().getFragmentView(), SwitchAccountCell.class);
        // The switcher expands by its label, and tapping a name then selects that account, here
        // slot 0.
        Accounts.tap(switcher, "Switch account");
        Accounts.tap(switcher, "Ann");
        assertEquals(0, UserConfig.selectedAccount);
        assertTrue(Accounts.texts(top().getFragmentView()).containsAll(List.of("Ann", "+1 555 0901")));

        switcher = find(top().getFragmentView(), SwitchAccountCell.class);
        Accounts.tap(switcher, "Switch account");
        // Log out is tapped inside the row holding the second account's name, then confirmed on
        // the latest alert.
        Accounts.tap((View) Accounts.findText(switcher, "Ben").getParent(), "Log out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.sync();
        // After logout the server reports that user signed out and the selection stays on slot 0.
        // With one account left, the switcher cell is hidden.
        assertFalse(CloudServer.getInstance().isSignedIn(ben));
        assertEquals(0, UserConfig.selectedAccount);
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Ann"));
        assertEquals(View.GONE, find(top().getFragmentView(), SwitchAccountCell.class).getVisibility());
    }
}
