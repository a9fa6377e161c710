/*
 * Checks the invitation-code screen opened from the Me tab. It covers the six-character code with
 * its remaining uses, the on/off switch and whether it persists, copying to the clipboard, and
 * sharing a saved image whose QR code holds the invite link. It also covers the list of accounts
 * that entered the code and the notice shown when the account is too young to invite. Native
 * graphics mode lets the shared JPEG be decoded back to pixels and read with ZXing. A second
 * account enters the first account's code through the fill-in screen before switching back.
 */
package org.telegram.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Accounts;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.Switch;
import org.telegram.ui.Components.SwitchAccountCell;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInvitationCodeActivityTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550921", "Ann");
        Accounts.tab(activity, "Me");
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /**
     * Opens the screen from the current top fragment, which must show the Invitation code row, and
     * flushes pending requests so the code and its counts are loaded.
     */
    private View openCode() throws Exception {
        Accounts.tap(top().getFragmentView(), "Invitation code");
        Accounts.sync();
        return top().getFragmentView();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }

    /**
     * Copies the bitmap's ARGB pixels row by row into one array and hands them to ZXing's QR
     * reader, which throws when it finds no code. For example, a 300 by 300 bitmap gives 90000
     * ints.
     */
    private static String qrText(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void theCodeShowsWithItsUsesAndIsSwitchedCopiedAndShared() throws Exception {
        View screen = openCode();
        // The code is read from UserConfig only after the screen has been opened and synced.
        String code = UserConfig.getInstance(0).inviteCode;
        assertEquals(6, code.length());
        // The uses text has two spaces between its parts, and a new code starts with 10 uses left.
        assertTrue(Accounts.texts(screen).containsAll(List.of(code, "Your invitation code  10 uses left", "Copy", "Invite")));

        Switch codeSwitch = find(screen, Switch.class);
        assertTrue(codeSwitch.isChecked());
        // Turning the switch off is synced before the check. While the code is off, Copy only
        // shows a toast.
        codeSwitch.performClick();
        Accounts.sync();
        assertFalse(codeSwitch.isChecked());
        assertEquals("Your invitation code is turned off", ShadowToast.getTextOfLatestToast());
        Accounts.tap(screen, "Copy");
        assertEquals("Please turn on your invitation code first", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        // Reopening after back still shows the switch off, so the state outlives the screen. It is
        // then turned back on for the copy and share steps.
        screen = openCode();
        assertFalse(find(screen, Switch.class).isChecked());
        find(screen, Switch.class).performClick();
        Accounts.sync();
        assertTrue(find(screen, Switch.class).isChecked());

        Accounts.tap(screen, "Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Accounts.tap(screen, "Invite");
        // Invite starts a chooser for a result. The inner share intent carries the image Uri as
        // EXTRA_STREAM.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the Uri's last segment is used. The file is expected in a fixed Pictures subfolder
        // of external storage.
        File image = new File(new File(Environment.getExternalStorageDirectory(), "Pictures/CloudChat"), stream.getLastPathSegment());
        byte[] jpeg = Files.readAllBytes(image.toPath());
        // The decoded QR text must equal the invite link prefix followed by the code.
        assertEquals("https://cloudchat.example/invite/" + code, qrText(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length)));
    }

    @Test
    public void whoEnteredTheCodeIsListedAndATooYoungAccountSeesTheTimeAlert() throws Exception {
        openCode();
        String code = UserConfig.getInstance(0).inviteCode;
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550922", "Ben");
        openCode();
        Accounts.tap(top().getActionBar(), "Fill in invitation code");
        // The second account, selected after signing in, types the first account's code. Landing
        // back on MyInvitationCodeActivity after Done means the fill-in screen closed.
        find(top().getFragmentView(), EditText.class).setText(code);
        Accounts.tap(top().getActionBar(), "Done");
        assertTrue(top() instanceof MyInvitationCodeActivity);

        activity.onBackPressed();
        SwitchAccountCell switcher = find(top().getFragmentView(), SwitchAccountCell.class);
        Accounts.tap(switcher, "Switch account");
        Accounts.tap(switcher, "Ann");
        View screen = openCode();
        // Back on the owner, one use is gone (10 down to 9), and the entrant is listed under
        // invited friends.
        assertTrue(Accounts.texts(screen).containsAll(List.of("Your invitation code  9 uses left", "Invited friends (1)", "Ben")));
        Accounts.tap(screen, "Ben");
        assertTrue(top() instanceof NewProfileActivity);
        // Tapping the entrant opens a profile whose user_id argument is the entrant's server id.
        assertEquals(CloudServer.getInstance().getUserId("15550922"), top().getArguments().getInt("user_id"));

        // Raising the server's minimum account age to 30 days makes the owner's new account too
        // young. On reopening, the notice shows and the Invite button is gone.
        CloudServer.getInstance().setInviteMinimumAge(30);
        // Two back presses leave the profile and the code screen, returning to the Me tab for
        // openCode.
        activity.onBackPressed();
        activity.onBackPressed();
        screen = openCode();
        assertTrue(Accounts.texts(screen).contains("Accounts registered for less than 30 days cannot invite friends."));
        assertFalse(Accounts.texts(screen).contains("Invite"));
    }
}
