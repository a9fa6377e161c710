/*
 * Robolectric tests for the SettingsInerActivity hub. Each test starts signed in as account 0 with
 * that screen presented on top of LaunchActivity's stack. Helpers read the top fragment and its
 * action-bar title and tap items by their text. The tests open each row's screen and return, check
 * that the language and appearance pickers change the locale, the saved preference and the theme
 * colours, and check that confirming the ask-a-question dialog leads to FeedbackActivity.
 */
package org.telegram.ui;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.Accounts;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.DiscoverSettingsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsInerActivityTest {

    private LaunchActivity activity;
    private ActionBarLayout layout;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550501", "Sam");
        layout = activity.getActionBarLayout();
        activity.presentFragment(new SettingsInerActivity());
    }

    private BaseFragment top() {
        return layout.getLastFragment();
    }

    private String title() {
        // The title is read from whichever fragment is on top, so it follows navigation.
        return top().getActionBar().getTitleTextView().getText().toString();
    }

    private void tap(String text) throws Exception {
        Accounts.tap(top().getFragmentView(), text);
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        assertTrue(top() instanceof SettingsInerActivity);
        // Each pair holds a row label and the class it must open. The same label is also expected
        // as that screen's title.
        Object[][] rows = {{"Privacy", PrivacySettingsActivity.class}, {"Data and storage", DataSettingsActivity.class},
                {"Notifications and sounds", NotificationsSettingsActivity.class}, {"Moments", DiscoverSettingsActivity.class}};
        for (Object[] row : rows) {
            tap((String) row[0]);
            assertEquals(row[1], top().getClass());
            assertEquals(row[0], title());
            // None of these screens may offer Delete account. It is reachable only through
            // Security, as checked at the end.
            assertNull(Accounts.findText(top().getFragmentView(), "Delete account"));
            // Back returns to the hub before the next row is tapped.
            activity.onBackPressed();
        }
        tap("About");
        // The About screen must show exactly these texts, in this order, across the whole layout.
        assertEquals("[About, CloudChat, Version 1.0]", Accounts.texts(layout).toString());
        activity.onBackPressed();

        tap("Security");
        assertEquals("Security", title());
        tap("Delete account");
        assertTrue(top() instanceof CancellationActivity);
    }

    @Test
    public void languageListsEnglishAndATapAppliesIt() throws Exception {
        tap("Language");
        // English is the only language listed.
        assertEquals("[Language, English]", Accounts.texts(layout).toString());
        tap("English");
        // Picking a language returns to the hub, which must then show English.
        assertTrue(top() instanceof SettingsInerActivity);
        assertNotNull(Accounts.findText(top().getFragmentView(), "English"));
        assertEquals("en", LocaleController.getInstance().getCurrentLocaleInfo().shortName);
        // The choice is stored under the key language in the mainconfig preferences.
        assertEquals("en", activity.getSharedPreferences("mainconfig", 0).getString("language", null));
    }

    @Test
    public void darkThemeChangesTheColoursTheSettingsRead() throws Exception {
        // The light background colour is read before the theme changes. The cast requires the
        // fragment background to be a ColorDrawable.
        int light = ((ColorDrawable) top().getFragmentView().getBackground()).getColor();
        tap("Appearance");
        assertEquals("[Appearance, Default, Dark, Dark Blue]", Accounts.texts(layout).toString());
        tap("Dark");
        assertTrue(Theme.getCurrentTheme().isDark());
        activity.onBackPressed();
        // Reading the colour again after going back shows whether the hub reapplies colours from
        // the current theme.
        int dark = ((ColorDrawable) top().getFragmentView().getBackground()).getColor();
        assertTrue(light != dark);
        assertEquals(Theme.getColor("windowBackgroundGrayNew"), dark);
        assertEquals(Theme.getColor("actionBarDefault"), ((ColorDrawable) top().getActionBar().getBackground()).getColor());
    }

    @Test
    public void askAQuestionConfirmedOpensFeedback() throws Exception {
        tap("Ask a question");
        // Only the positive button leads to FeedbackActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.sync();
        assertTrue(top() instanceof FeedbackActivity);
    }
}
