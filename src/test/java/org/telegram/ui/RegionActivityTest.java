/*
 * Robolectric tests for the region picker. The picker drills from countries to states to cities
 * and saves the choice as JSON in the user's full-info details. Each test resets accounts,
 * launches LaunchActivity and signs in account 0, then loads the full user before presenting
 * RegionActivity, the same order the profile screens use. After the final pick, no RegionActivity
 * may remain on top. savedDetails reloads the full user so the check reads what the server now
 * holds. Reopening the picker lists the saved country first, followed by a Selected marker.
 */
package org.telegram.ui;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class RegionActivityTest {

    private LaunchActivity activity;
    /**
     * Client user id of account 0, set in signIn and read by savedDetails.
     */
    private int self;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private void signIn(String phone) throws Exception {
        Accounts.signIn(activity, phone, "Rae");
        self = UserConfig.getInstance(0).getClientUserId();
        loadFullUser();
    }

    /** The profile screens load the user's full info before they open the region list. */
    private void loadFullUser() throws Exception {
        MessagesController.getInstance(0).loadFullUser(UserConfig.getInstance(0).getCurrentUser(), 0, true);
        // getUserFull is only read after this sync.
        Accounts.sync();
    }

    private String savedDetails() throws Exception {
        loadFullUser();
        // desc.data carries the saved location JSON that the tests compare as a string.
        return MessagesController.getInstance(0).getUserFull(self).details.desc.data;
    }

    private View open() throws Exception {
        activity.presentFragment(new RegionActivity());
        Accounts.sync();
        // The top fragment's view is returned. Taps inside the picker change this same view in
        // place, so callers keep using it.
        return top().getFragmentView();
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    private void tap(View screen, String text) throws Exception {
        ((View) Accounts.findText(screen, text).getParent()).performClick();
        Accounts.sync();
    }

    @Test
    public void drillingToACitySavesTheRegionAndMarksItNextTime() throws Exception {
        signIn("15550341");
        View screen = open();
        assertEquals(Arrays.asList("All", "China", "Germany", "Singapore", "United States"), Accounts.texts(screen));
        tap(screen, "United States");
        // California must be tapped after United States, because state names only appear once a
        // country with states is open.
        tap(screen, "California");
        assertEquals(Arrays.asList("All", "Los Angeles", "San Francisco"), Accounts.texts(screen));
        tap(screen, "Los Angeles");
        // Picking a city closes the picker rather than drilling further.
        assertFalse(top() instanceof RegionActivity);
        assertEquals("{\"Location\":{\"country\":\"United States\",\"region\":\"California\",\"city\":\"Los Angeles\"}}", savedDetails());

        screen = open();
        // The saved country moves ahead of the others with a Selected marker after it. The
        // remaining countries keep their order.
        assertEquals(Arrays.asList("All", "United States", "Selected", "China", "Germany", "Singapore"), Accounts.texts(screen));
    }

    @Test
    public void backStepsUpAndACountryWithoutStatesIsSavedAlone() throws Exception {
        signIn("15550342");
        View screen = open();
        tap(screen, "Germany");
        assertEquals(Arrays.asList("All", "Berlin", "Hamburg", "Munich"), Accounts.texts(screen));
        // The back button steps up one level inside the same view instead of closing the picker.
        top().getActionBar().getBackButton().performClick();
        Accounts.sync();
        assertEquals(Arrays.asList("All", "China", "Germany", "Singapore", "United States"), Accounts.texts(screen));
        tap(screen, "Singapore");
        assertFalse(top() instanceof RegionActivity);
        // A country with no states is final as soon as it is tapped, and it is saved with only the
        // country key.
        assertEquals("{\"Location\":{\"country\":\"Singapore\"}}", savedDetails());
    }
}
