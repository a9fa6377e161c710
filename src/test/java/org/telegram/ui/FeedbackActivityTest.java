/*
 * Checks the feedback screen pushed on top of a signed-in launch activity: its title, that the
 * root view is the drawer container, and what its first two image-text rows start. cells() walks
 * the top fragment's view tree depth-first and collects those rows in layout order, so indexes 0
 * and 1 follow the screen's child order. Started intents are read back from Robolectric's shadow
 * of the activity. The back test walks the fragment stack down until the activity finishes.
 */
package org.telegram.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.Cells.ImageTextCell;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    private LaunchActivity activity;
    private ActionBarLayout layout;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550001", "Fay");
        layout = activity.getActionBarLayout();
        activity.presentFragment(new FeedbackActivity());
    }

    private ArrayList<ImageTextCell> cells() {
        ArrayList<ImageTextCell> cells = new ArrayList<>();
        collect(layout.getLastFragment().getFragmentView(), cells);
        return cells;
    }

    /**
     * The walk stops at the first ImageTextCell on each branch, so a cell nested inside another
     * cell is never collected. Views that are neither a cell nor a group are skipped.
     */
    private static void collect(View view, ArrayList<ImageTextCell> cells) {
        if (view instanceof ImageTextCell) {
            cells.add((ImageTextCell) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    @Test
    public void feedbackShowsOnTheRootView() {
        assertTrue(layout.getLastFragment() instanceof FeedbackActivity);
        // Looks up view id 0 and expects the drawer container there, which makes it the root view
        // the screen sits on.
        assertTrue(activity.findViewById(0) instanceof org.telegram.ui.ActionBar.DrawerLayoutContainer);
        assertEquals("Feedback", layout.getLastFragment().getActionBar().getTitleTextView().getText().toString());
    }

    @Test
    public void emailRowStartsAMailChooserWithTheSubject() {
        cells().get(0).performClick();
        // getNextStartedActivity consumes the oldest unread started intent. If the click starts
        // nothing, it yields null and the next call throws.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped inside the chooser as EXTRA_INTENT, so its action, data and
        // subject are read from the inner intent.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@cloudchat.example", mail.getData().toString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void facebookRowOpensTheWebPageWithoutTheApp() {
        // The second row starts a plain VIEW intent whose data is the page's https address, not a
        // chooser.
        cells().get(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.facebook.com/samplepage", intent.getData().toString());
    }

    @Test
    public void backClosesTheScreen() {
        FeedbackActivity second = new FeedbackActivity();
        activity.presentFragment(second);
        assertEquals(second, layout.getLastFragment());
        activity.onBackPressed();
        // After one back press the stack is back to two fragments, its size before the second
        // screen was pushed. The uncovered fragment's view must be attached again.
        assertEquals(2, layout.fragmentsStack.size());
        assertNotNull(layout.getLastFragment().getFragmentView().getParent());
        layout.getLastFragment().getActionBar().getBackButton().performClick();
        // After the action bar back click, finishing whatever fragment is then on top must leave
        // the activity finishing.
        layout.getLastFragment().finishFragment();
        assertTrue(activity.isFinishing());
    }
}
