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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.Accounts;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.utils.QrcodeUtils;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddFriendsActivityTest {

    private LaunchActivity activity;
    private int ben;

    /** Ben (a UK number, username benuk) and Ann, who signs in second and searches. */
    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "447700900123", "Ben");
        ben = CloudServer.getInstance().getUserId("447700900123");
        CloudServer.getInstance().setUsername(ben, "benuk");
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
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Accounts.sync();
    }

    private static EditTextBoldCursor find(View view) {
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
        activity.onBackPressed();
    }

    @Test
    public void searchByPhoneInThePickedCountryAndByUsernameOpensTheProfile() throws Exception {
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

        search("5550903");
        assertEquals("This is you. Search for someone else to add them as a friend.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aQrImageFromTheGalleryOpensItsLink() throws Exception {
        Accounts.tap(top().getFragmentView(), "Scan");
        Accounts.tap(top().getFragmentView(), "Gallery");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "qr.png");
        try (FileOutputStream stream = new FileOutputStream(picture)) {
            QrcodeUtils.encode(activity, "https://cloudchat.example/qr/ben", 300).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://cloudchat.example/qr/ben", view.getDataString());
        assertTrue(top() instanceof AddFriendsActivity);
    }
}
