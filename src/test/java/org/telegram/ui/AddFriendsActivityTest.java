/*
 * Drives the add-friends screen from a second signed-in account. Setup signs Ben in with a UK
 * number and gives him a username on the server. It then signs Ann in through a second
 * LoginV2Activity and opens Contacts > Add friends. The tests search by phone in a chosen country,
 * by username, by an unknown number and by Ann's own number. They also open the screen for an
 * account with no user loaded, and scan a gallery picture of a QR link that must open Ben's
 * profile until his code is reset.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.Accounts;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.utils.QrcodeUtils;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFriendsActivityTest {

    private ActivityController<LaunchActivity> controller;
    private LaunchActivity activity;
    /**
     * Ben's user id on CloudServer; it is compared with the user_id argument of the profile that a
     * search or scan opens.
     */
    private int ben;

    /** Ben (a UK number, username benuk) and Ann, who signs in second and searches. */
    @Before
    public void start() throws Exception {
        Accounts.reset();
        controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        activity = controller.get();
        Accounts.signIn(activity, "447700900123", "Ben");
        ben = CloudServer.getInstance().getUserId("447700900123");
        // Setting the username on the server gives the username search something to find.
        CloudServer.getInstance().setUsername(ben, "benuk");
        // signIn fills whichever fragment is on top, so this login screen must be presented before
        // Ann's details are typed.
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550903", "Ann");
        Accounts.tab(activity, "Contacts");
        Accounts.tap(top().getFragmentView(), "Add friends");
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /** Types the text into the search field and presses Enter. */
    private void search(String text) throws Exception {
        EditTextBoldCursor field = find(top().getFragmentView());
        field.setText(text);
        // Only the key-down of Enter is sent, which is enough to start the search; sync then lets
        // the server's answer land.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Accounts.sync();
    }

    private static EditTextBoldCursor find(View view) {
        // The search is depth-first and checks children before the view itself, so it returns the
        // first EditTextBoldCursor in child order, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditTextBoldCursor found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditTextBoldCursor ? (EditTextBoldCursor) view : null;
    }

    private void assertProfileOfBen() {
        assertTrue(top() instanceof NewProfileActivity);
        assertEquals(ben, top().getArguments().getInt("user_id"));
        // Going back returns to the add-friends screen, so the caller's next tap or search starts
        // from it.
        activity.onBackPressed();
    }

    @Test
    public void searchByPhoneInThePickedCountryAndByUsernameOpensTheProfile() throws Exception {
        // The phone search uses the country shown on this row; switching to the United Kingdom
        // makes the local 7700900123 match Ben's 447700900123.
        Accounts.tap(top().getFragmentView(), "+ 1 USA");
        assertTrue(top() instanceof CountrySelectActivity);
        Accounts.tap(top().getFragmentView(), "United Kingdom");
        assertNotNull(Accounts.findText(top().getFragmentView(), "+ 44 United Kingdom"));
        search("7700900123");
        assertProfileOfBen();

        Accounts.tap(top().getFragmentView(), "Username");
        search("benuk");
        assertProfileOfBen();
    }

    @Test
    public void anUnknownNumberShowsUserNotExistAndOnesOwnNumberTheHelp() throws Exception {
        search("5550000");
        assertTrue(top() instanceof AddFriendsActivity);
        assertNotNull(Accounts.findText(top().getFragmentView(), "This user does not exist"));

        // With the default +1, the number 5550903 is Ann's own 15550903, so the screen shows a
        // dialog instead of opening a profile.
        search("5550903");
        assertEquals("This is you. Search for someone else to add them as a friend.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theScreenOpensForAnAccountWithNoUserLoaded() throws Exception {
        // No account has signed in at index 2, so the screen must still build without a current
        // user and show the default country row.
        UserConfig.selectedAccount = 2;
        activity.presentFragment(new AddFriendsActivity());
        Accounts.sync();
        assertNotNull(Accounts.findText(top().getFragmentView(), "+ 1 USA"));
    }

    /** Ben's QR link, as his QR code screen asks for it (or resets it). */
    private String bensQrLink(TLObject req) throws Exception {
        String[] link = new String[1];
        // Requests go through account 0, where Ben signed in, so the link returned is Ben's.
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> link[0] = ((TLRPC.TL_account_qrcode) response).link);
        Accounts.sync();
        return link[0];
    }

    /** Scan > Gallery with a picture of the link's QR code; the link the scanner opens reaches the running LaunchActivity. */
    private void scan(String link) throws Exception {
        // The gallery pick is answered by hand with a PNG that encodes the link at 300 pixels. The
        // scanner must then start an ACTION_VIEW for the same link, aimed at LaunchActivity.
        Accounts.tap(top().getFragmentView(), "Scan");
        Accounts.tap(top().getFragmentView(), "Gallery");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream stream = new FileOutputStream(picture)) {
            QrcodeUtils.encode(activity, link, 300).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        assertEquals(LaunchActivity.class.getName(), view.getComponent().getClassName());
        // newIntent delivers that VIEW intent to the running activity, as the system would for an
        // activity that is already open.
        controller.newIntent(view);
        Accounts.sync();
    }

    @Test
    public void aScannedQrPictureOpensItsUsersProfileUntilTheCodeIsReset() throws Exception {
        TLRPC.TL_account_getQrCode get = new TLRPC.TL_account_getQrCode();
        get.peer = new TLRPC.TL_inputPeerSelf();
        String link = bensQrLink(get);
        scan(link);
        assertProfileOfBen();

        TLRPC.TL_account_resetQrCode reset = new TLRPC.TL_account_resetQrCode();
        reset.peer = new TLRPC.TL_inputPeerSelf();
        // Resetting must produce a new link; scanning the old link afterwards must fail with
        // QR_CODE_INVALID and leave the add-friends screen on top.
        assertNotEquals(link, bensQrLink(reset));
        scan(link);
        assertEquals("An error occurred.\nQR_CODE_INVALID", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(top() instanceof AddFriendsActivity);
    }
}
