/*
 * Tests the Discover settings screen, reached from the settings list, against the moments service
 * of CloudServer and the saved MessagesController fields. Each test starts from a fresh sign-in
 * with SettingsInerActivity on top. The tests tap rows by their text and read each row's switch.
 * They check four things: notification switches read and write the server's setting, tab and
 * visibility choices survive reopening, the main switch drives both tab switches, and the Moments
 * switch adds or removes the Discover tab in the home bar.
 */
package org.telegram.ui.discover;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.cloudchat.server.CloudServer;
import org.cloudchat.server.MomentService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.telegram.Accounts;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ContactsActivity;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.MeActivity;
import org.telegram.ui.SettingsInerActivity;
import org.telegram.ui.discover.api.PermissionType;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The 800dp height keeps every settings row on screen at once. The last test overrides it with a
 * shorter screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class DiscoverSettingsActivityTest {

    /**
     * The activity under test, plus the moments service and the signed-in user id that the server
     * calls need.
     */
    private LaunchActivity activity;
    private MomentService moments;
    private int userId;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550521", "Eli");
        activity.presentFragment(new SettingsInerActivity());
        moments = CloudServer.getInstance().getMomentService();
        userId = UserConfig.getInstance(0).getClientUserId();
    }

    /**
     * Always the view of whatever fragment is topmost, so it follows every push and back press.
     */
    private View screen() {
        return activity.getActionBarLayout().getLastFragment().getFragmentView();
    }

    /** Opens the Discover settings from the settings list. */
    private void open() throws Exception {
        // On the settings list, "Moments" is the entry row. Once the Discover settings are open,
        // the same text labels the main switch, which is why later taps on "Moments" toggle it
        // instead.
        Accounts.tap(screen(), "Moments");
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof DiscoverSettingsActivity);
    }

    /** The switch of the row showing the text. */
    private boolean checked(String row) {
        // The row is found by its label, and the label's parent is the cell. The cell's child at
        // index 1 is cast to Switch, so this depends on the switch sitting right after the label.
        ViewGroup cell = (ViewGroup) Accounts.findText(screen(), row).getParent();
        return ((Switch) cell.getChildAt(1)).isChecked();
    }

    private JSONObject standInSetting() throws Exception {
        // Calling handle with code 801 and an empty body returns the user's current notification
        // setting as JSON. The test reads its DisableNotify* flags from that.
        return JSON.parseObject(moments.handle(userId, 801, "{}").json);
    }

    @Test
    public void notificationSwitchesShowTheStandInsValuesAndATapChangesThem() throws Exception {
        // The 802 call with setting 4 happens before the screen opens. The three assertions that
        // follow expect it to show as Likes on, Comments off and New followers on.
        moments.handle(userId, 802, "{\"setting\":4}");
        open();
        assertTrue(checked("Likes"));
        assertFalse(checked("Comments and replies"));
        assertTrue(checked("New followers"));

        // One tap flips each of the first two switches. Each tap must also reach the server,
        // because the flags are read back from the service rather than from the screen.
        Accounts.tap(screen(), "Likes");
        Accounts.tap(screen(), "Comments and replies");
        assertFalse(checked("Likes"));
        assertTrue(checked("Comments and replies"));
        assertTrue(standInSetting().getBooleanValue("DisableNotifyLike"));
        assertFalse(standInSetting().getBooleanValue("DisableNotifyComment"));
        assertFalse(standInSetting().getBooleanValue("DisableNotifyFollow"));
    }

    @Test
    public void tabsAndDefaultVisibilityPersistAcrossANewScreen() throws Exception {
        open();
        Accounts.tap(screen(), "Recommend");
        Accounts.tap(screen(), "Follow");
        Accounts.tap(screen(), "Who can see it");
        Accounts.tap(screen(), "Public");
        assertNotNull(Accounts.findText(screen(), "Everyone sees your new moments."));
        // Going back and opening the screen again builds a new fragment. The values seen after
        // that must come from storage, not from the first instance.
        activity.onBackPressed();

        open();
        assertFalse(checked("Recommend"));
        assertFalse(checked("Follow"));
        assertTrue(checked("Moments"));
        assertNotNull(Accounts.findText(screen(), "Public"));
        // A new MessagesController for account 0 is built here instead of using getInstance, so
        // the check reads the persisted fields.
        MessagesController saved = new MessagesController(0);
        assertFalse(saved.discoverRecommentEnable || saved.discoverFollowEnable);
        assertEquals(PermissionType.MESSAGE_TYPE_PUBLIC.val, saved.discoverPublishPermissionType);
    }

    @Test
    public void theMainSwitchTurnsBothTabsWithItAndLeavingTellsTheFeed() throws Exception {
        ArrayList<Integer> posted = new ArrayList<>();
        // Every updateDiscoverSetting post is recorded, to count how many times leaving the screen
        // announces a change.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> posted.add(id), NotificationCenter.updateDiscoverSetting);
        open();
        // The main switch starts on. Turning it off must turn both tab switches off with it, and
        // turning it on again must turn both back on.
        Accounts.tap(screen(), "Moments");
        assertFalse(checked("Moments") || checked("Recommend") || checked("Follow"));
        Accounts.tap(screen(), "Moments");
        assertTrue(checked("Moments") && checked("Recommend") && checked("Follow"));
        Accounts.tap(screen(), "Moments");
        activity.onBackPressed();
        // Three toggles happened, yet exactly one notification is expected. It is sent on leaving
        // the screen, not once per tap.
        assertEquals(1, posted.size());
        assertFalse(MessagesController.getInstance(0).discoverEnable);
    }

    @Test
    @Config(qualifiers = "h360dp")
    public void aTabSwitchScrolledOutOfSightAndBackShowsItsStoredValue() throws Exception {
        open();
        Accounts.tap(screen(), "Recommend");
        screen().scrollBy(0, 1000);
        Accounts.sync();
        screen().scrollBy(0, -1000);
        Accounts.sync();
        assertFalse(checked("Recommend"));
    }

    /** The titles of the home's bottom bar (the activity root's view after the ActionBarLayout). */
    private ArrayList<String> bar() {
        // The bottom bar is the root's child at index 1, so its labels come out in on-screen
        // order.
        return Accounts.texts(((ViewGroup) activity.findViewById(0)).getChildAt(1));
    }

    /** Me > Settings > Moments, a tap on the Moments switch, and back to Me. */
    private void toggleMomentsFromMe() throws Exception {
        // Two back presses pop the Discover settings and then Settings, so every call ends back on
        // MeActivity. The assertion makes sure of that.
        Accounts.tab(activity, "Me");
        Accounts.tap(screen(), "Settings");
        open();
        Accounts.tap(screen(), "Moments");
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof MeActivity);
    }

    @Test
    public void theMomentsSwitchHidesTheDiscoverTabAndBringsItBack() throws Exception {
        // The first back press pops the SettingsInerActivity that setup pushed, which uncovers the
        // home tabs.
        activity.onBackPressed();
        toggleMomentsFromMe();
        assertEquals(List.of("Contacts", "Me"), bar());

        // A newly built activity must restore the bar without Discover. This shows the setting is
        // read at startup, not only applied live.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof ContactsActivity);
        assertEquals(List.of("Contacts", "Me"), bar());

        toggleMomentsFromMe();
        assertEquals(List.of("Discover", "Contacts", "Me"), bar());
        Accounts.tab(activity, "Discover");
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof DiscoverActivity);
        // The Discover screen's tab strip is found through the parent of its "Friends" label. It
        // must list the three tabs in this order.
        assertEquals(List.of("Recommend", "Friends", "Follow"), Accounts.texts((View) Accounts.findText(screen(), "Friends").getParent()));
    }
}
