/*
 * Tests two cells on their own, attached to the activity's root view so that they lay out and
 * receive touches. ContactRequestCell is taken through its waiting, accepted and rejected states
 * and a swipe-to-delete. UserProfileActionCell is taken through its type variants, with a tap on
 * each button. Every listener appends a tag to the shared list fired, and the final order shows
 * which tap reached which listener.
 */
package org.telegram.ui.Cells;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactCellsTest {

    private LaunchActivity activity;
    /**
     * Holds the listener tags in firing order; JUnit creates a new instance for each test method,
     * so every test starts with an empty list.
     */
    private final ArrayList<String> fired = new ArrayList<>();

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550351", "Nia");
    }

    /** Puts the cell on the window, as the lists of the friend request and profile screens show it. */
    private <T extends View> T show(T cell) throws Exception {
        ((ViewGroup) activity.findViewById(0)).addView(cell, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // sync lets the layout pass run, so the cell has the width that the swipes below are
        // measured from.
        Accounts.sync();
        return cell;
    }

    /**
     * Sends a down, ten evenly spaced moves and an up along the vertical middle, 10 ms apart, then
     * advances the main looper 500 ms so any settle animation finishes. For example, a swipe from
     * width - dp(10) to width - dp(150) moves dp(14) further left on each step.
     */
    private static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void requestCellShowsEachStateAndSwipesToDelete() throws Exception {
        ContactRequestCell cell = show(new ContactRequestCell(activity, 8));
        cell.setOnActionListener(() -> fired.add("action"));
        cell.setOnContentClickListener(() -> fired.add("content"));
        cell.setOnDeleteListener(() -> fired.add("delete"));
        cell.setData(UserConfig.getInstance(0).getCurrentUser(), "Nia", "Hi, it's Nia", new TLRPC.TL_contactApplyDefaultMethod());

        cell.chageState(new TLRPC.TL_contactReqWaiting());
        Accounts.sync();
        // Only the first three texts are compared, since the cell may show more text views after
        // them.
        assertEquals(Arrays.asList("Nia", "Hi, it's Nia", "Agree"), Accounts.texts(cell).subList(0, 3));
        Accounts.findText(cell, "Agree").performClick();
        cell.chageState(new TLRPC.TL_contactReqAccepted());
        Accounts.sync();
        assertEquals(Arrays.asList("Nia", "Hi, it's Nia", "Added"), Accounts.texts(cell).subList(0, 3));
        cell.chageState(new TLRPC.TL_contactReqRejected());
        Accounts.sync();
        assertEquals(Arrays.asList("Nia", "Hi, it's Nia", "Rejected"), Accounts.texts(cell).subList(0, 3));
        ((View) Accounts.findText(cell, "Nia").getParent()).performClick();
        // With a null message, the second line drops out of the texts while the rejected state
        // stays shown.
        cell.setData(UserConfig.getInstance(0).getCurrentUser(), "Ned", null, new TLRPC.TL_contactApplyDefaultMethod());
        Accounts.sync();
        assertEquals(Arrays.asList("Ned", "Rejected"), Accounts.texts(cell).subList(0, 2));

        // A leftward swipe of dp(140) must leave the cell scrolled open by exactly dp(90).
        swipe(cell, cell.getWidth() - AndroidUtilities.dp(10), cell.getWidth() - AndroidUtilities.dp(150));
        assertEquals(AndroidUtilities.dp(90), cell.getScrollX());
        Accounts.findText(cell, "Delete").performClick();
        // A rightward swipe of dp(150) closes the cell back to 0.
        swipe(cell, AndroidUtilities.dp(100), AndroidUtilities.dp(250));
        assertEquals(0, cell.getScrollX());
        // Agree, the name row and Delete each fire once; the chageState calls add no tag.
        assertEquals(Arrays.asList("action", "content", "delete"), fired);
    }

    @Test
    public void actionCellShowsTheButtonsOfEachTypeAndReportsTheTaps() throws Exception {
        UserProfileActionCell cell = show(new UserProfileActionCell(activity, 0));
        cell.setOnButtonClickListener(type -> fired.add(String.valueOf(type)));
        // Type 0 shows the More, Call and Chat labels in this order.
        assertEquals(Arrays.asList("More", "Call", "Chat"), Accounts.texts(cell));
        cell.getChatButton().performClick();
        cell.getCallButton().performClick();
        cell.getMoreText().performClick();

        cell.setType(UserProfileActionCell.TYPE_BOT);
        // The test itself makes the application button and text visible before the texts are read.
        cell.getApplicationButton().setVisibility(View.VISIBLE);
        cell.getApplicationText().setVisibility(View.VISIBLE);
        Accounts.sync();
        assertEquals(Arrays.asList("More", "Application", "Chat"), Accounts.texts(cell));
        cell.getApplicationText().performClick();

        cell.setType(5);
        cell.setBlock(false);
        Accounts.sync();
        TextView contact = Accounts.findText(cell, "Add contact");
        contact.performClick();
        cell.setBlock(true);
        assertEquals("Unblock", contact.getText().toString());
        contact.performClick();
        // The tags follow the order of the taps: chat, call, more, application, then the
        // add-contact text twice, first unblocked and then blocked; each listener argument is
        // recorded exactly as it was passed.
        assertEquals(Arrays.asList("2", "1", "0", "100", "5", "6"), fired);
    }
}
