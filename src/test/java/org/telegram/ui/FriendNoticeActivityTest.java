/*
 * Signs three accounts into one launch activity. The first two send contact requests with comments
 * to the third, last-signed-in account, and the tests then drive that account's request list from
 * the Contacts tab. Requests go straight through ConnectionsManager and are flushed with
 * Accounts.sync, and the server's own count of received requests confirms deletes and clears.
 * Helpers find a request's cell by climbing from a text view up to its ContactRequestCell, and
 * fake a leftward swipe with synthetic touch events. The second test empties DataQuery's static
 * instance array by reflection and builds a new activity, so the requests must show without the
 * earlier query objects.
 */
package org.telegram.ui;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.Accounts;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.ContactRequestCell;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendNoticeActivityTest {

    private LaunchActivity activity;
    /**
     * Server user ids of the receiver and the first sender. Requests address the receiver by id,
     * and the contact checks look up each side by id.
     */
    private int ann;
    private int ben;

    /** Ben (account 0) and Cat (account 1) ask Ann (account 2, signed in last) to be friends. */
    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550911", "Ben");
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550912", "Cat");
        activity.presentFragment(new LoginV2Activity(2));
        Accounts.signIn(activity, "15550913", "Ann");
        ann = CloudServer.getInstance().getUserId("15550913");
        ben = CloudServer.getInstance().getUserId("15550911");
        request(0, "Hi, I am Ben");
        request(1, "Cat here");
    }

    /**
     * Sends an add-contact request from the given account slot to the receiver and flushes it. The
     * null callback drops the reply, and ann must already be set before the call.
     */
    private void request(int account, String comment) throws Exception {
        TLRPC.TL_userscc_addContact req = new TLRPC.TL_userscc_addContact();
        req.id = new TLRPC.TL_inputUser();
        req.id.user_id = ann;
        req.comment = comment;
        ConnectionsManager.getInstance(account).sendRequest(req, null);
        Accounts.sync();
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /**
     * Climbs the parents of the first view showing the name. If no ancestor is a
     * ContactRequestCell, the loop ends in an exception rather than a return.
     */
    private View cell(String name) {
        View view = Accounts.findText(top().getFragmentView(), name);
        while (!(view instanceof ContactRequestCell)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Fakes a swipe that starts 10dp from the right edge at mid-height: ten moves of 14dp each, 10
     * ms apart, then a lift 140dp left of the start at 120 ms. For example, with 1dp = 1px on a
     * 400px wide cell, the touch runs from x 390 to x 250.
     */
    private static void swipeLeft(View view) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = view.getWidth() - AndroidUtilities.dp(10);
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, from - AndroidUtilities.dp(14) * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, from - AndroidUtilities.dp(140), y, 0));
        // Idling the main looper for 500 ms runs the work and animations the swipe posted before
        // the caller looks for the revealed button.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void requestsShowWithTheUnreadCountAndAreAcceptedDeletedAndCleared() throws Exception {
        Accounts.tab(activity, "Contacts");
        // The Contacts tab shows the entry row and an unread badge of 2, one for each request.
        assertTrue(Accounts.texts(top().getFragmentView()).containsAll(List.of("New friends", "2")));
        Accounts.tap(top().getFragmentView(), "New friends");
        assertTrue(top() instanceof FriendNoticeActivity);
        List<String> texts = Accounts.texts(top().getFragmentView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Cat", "Cat here", "Ben", "Hi, I am Ben")));
        // The second sender's request sits above the first's, so the later request is listed
        // first.
        assertTrue(texts.indexOf("Cat") < texts.indexOf("Ben"));
        // Opening the list resets the receiving slot's unread counter to zero.
        assertEquals(0, UserConfig.getInstance(2).friendNoticesUnreadCount);

        // Agreeing turns the cell's label to Added and adds the contact on both sides: slot 2
        // gains the sender and slot 0 gains the receiver.
        Accounts.tap(cell("Ben"), "Agree");
        assertTrue(Accounts.texts(cell("Ben")).contains("Added"));
        assertNotNull(ContactsController.getInstance(2).contactsDict.get(ben));
        assertNotNull(ContactsController.getInstance(0).contactsDict.get(ann));

        View cat = cell("Cat");
        swipeLeft(cat);
        // Delete is pressed twice on the swiped cell, first by a direct click and then through
        // Accounts.tap. After both, the comment is gone and the server keeps one received request.
        Accounts.findText(cat, "Delete").performClick();
        Accounts.tap(cat, "Delete");
        assertFalse(Accounts.texts(top().getFragmentView()).contains("Cat here"));
        assertEquals(1, CloudServer.getInstance().getReceivedRequestCount(ann));

        // Clear asks for confirmation. The latest alert's positive button confirms it, and sync
        // lets the server call finish before the empty-state text is checked.
        Accounts.tap(top().getActionBar(), "Clear");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.sync();
        assertEquals(List.of("No friend requests"), Accounts.texts(top().getFragmentView()));
        assertEquals(0, CloudServer.getInstance().getReceivedRequestCount(ann));
        activity.onBackPressed();
        // Back on the Contacts tab the badge text 2 no longer appears.
        assertFalse(Accounts.texts(top().getFragmentView()).contains("2"));
    }

    @Test
    public void theRequestsAreKeptAcrossARestart() throws Exception {
        // Empties DataQuery's private static Instance array through reflection before a new
        // activity is built, so the objects from the setup run are dropped.
        Field instances = DataQuery.class.getDeclaredField("Instance");
        instances.setAccessible(true);
        Arrays.fill((Object[]) instances.get(null), null);
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.tab(activity, "Contacts");
        Accounts.tap(top().getFragmentView(), "New friends");
        assertTrue(Accounts.texts(top().getFragmentView()).containsAll(List.of("Cat here", "Hi, I am Ben")));
    }
}
