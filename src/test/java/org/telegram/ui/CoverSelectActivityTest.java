/*
 * Drives the cover picker inside a Robolectric launch activity with one signed-in account and
 * checks the three effects of picking the cover at adapter position 2. The chosen index is written
 * to the private preferences file under a key that ends with the client user id. The cover-update
 * notification carries that id. The picker also leaves the fragment stack.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CoverSelectActivityTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550321", "Cora");
    }

    @Test
    public void aTapOnTheThirdCoverStoresItAndTellsTheProfile() throws Exception {
        int self = UserConfig.getInstance(0).getClientUserId();
        ArrayList<Object> posted = new ArrayList<>();
        // The observer flattens each notification's args into posted. A single post whose only arg
        // is the user id therefore gives a one-element list, and any extra post or arg breaks the
        // equality check at the end.
        NotificationCenter.getInstance(0).addObserver((id, account, args) -> Collections.addAll(posted, args), NotificationCenter.updateUserCover);

        CoverSelectActivity screen = new CoverSelectActivity();
        activity.presentFragment(screen);
        Accounts.sync();
        RecyclerListView list = (RecyclerListView) ((ViewGroup) screen.getFragmentView()).getChildAt(0);
        // The list scrolls first so that position 2 gets a bound holder. RecyclerView's
        // findViewHolderForAdapterPosition returns null for a position with no attached holder.
        list.scrollToPosition(2);
        Accounts.sync();
        View third = list.findViewHolderForAdapterPosition(2).itemView;
        third.performClick();

        // The default of 0 differs from the expected 2, so a missing key fails here.
        assertEquals(2, activity.getSharedPreferences("coverconfig", Context.MODE_PRIVATE).getInt("current_cover_" + self, 0));
        assertEquals(Collections.singletonList(self), posted);
        assertFalse(activity.getActionBarLayout().getLastFragment() instanceof CoverSelectActivity);
    }
}
