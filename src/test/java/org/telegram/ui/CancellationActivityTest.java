package org.telegram.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Accounts;
import org.telegram.messenger.UserConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CancellationActivityTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private View open() throws Exception {
        CancellationActivity screen = new CancellationActivity();
        activity.presentFragment(screen);
        Accounts.sync();
        return screen.getFragmentView();
    }

    private void applyAndConfirm(View screen) throws Exception {
        // The tap goes to the text view itself, so the listener must sit on it, not on a row.
        Accounts.findText(screen, "Apply for deletion").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button confirms the dialog that was just shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.sync();
    }

    @Test
    public void applyShowsTheCountdownAndRevokeBringsTheArticleBack() throws Exception {
        Accounts.signIn(activity, "15550331", "Cal");
        View screen = open();
        assertNotNull(Accounts.findText(screen, "Before you apply"));

        applyAndConfirm(screen);
        assertTrue(Accounts.texts(screen).contains("Your request has been submitted"));
        // The countdown text is asserted verbatim.
        assertTrue(Accounts.texts(screen).contains("Your account will be deleted in 7 day(s)."));

        // Leaving and reopening shows that the submitted state comes back from the server.
        activity.onBackPressed();
        screen = open();
        assertNotNull(Accounts.findText(screen, "Your request has been submitted"));
        // Revoking updates the same view without reopening it.
        Accounts.findText(screen, "Revoke the request").performClick();
        Accounts.sync();
        assertNotNull(Accounts.findText(screen, "Before you apply"));
    }

    @Test
    public void anAccountThatMayNotBeDeletedGetsTheError() throws Exception {
        Accounts.signIn(activity, "15550332", "Cid");
        // Deletion is forbidden after sign-in but before the screen opens.
        CloudServer.getInstance().setCancellationForbidden(UserConfig.getInstance(0).getClientUserId(), true);
        View screen = open();
        applyAndConfirm(screen);
        // The refusal arrives as a toast and the screen keeps offering the apply button.
        assertEquals("This account cannot be deleted at the moment.", ShadowToast.getTextOfLatestToast());
        assertNotNull(Accounts.findText(screen, "Apply for deletion"));
    }
}
