/*
 * Exercises invitation-code entry through InviteCodeEditActivity across three accounts, checking
 * each refusal message and the single accepted use. send issues a raw request on one account slot
 * and returns whichever of error or response arrives. enter pushes the entry screen on the
 * selected account, types the code and taps Done. A screen that closes itself counts as accepted,
 * and one that stays open must have raised an alert whose message is returned.
 */
package org.telegram.ui;

import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Accounts;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in's rules for entering an invitation code, as InviteCodeEditActivity shows them. */
@RunWith(RobolectricTestRunner.class)
public class InviteCodeEditActivityTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * The callback stores the error when there is one, else the response. answer.get(0) throws if
     * sync returns before any reply.
     */
    private TLObject send(int account, TLObject req) throws Exception {
        ArrayList<TLObject> answer = new ArrayList<>();
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> answer.add(error != null ? error : response));
        Accounts.sync();
        return answer.get(0);
    }

    /**
     * Presents the login screen for the slot before signing in, so the new account takes that slot
     * and becomes the selected one that enter works on.
     */
    private void signIn(int account, String phone, String name) throws Exception {
        activity.presentFragment(new LoginV2Activity(account));
        Accounts.signIn(activity, phone, name);
    }

    /** Enters the code on the selected account; returns the alert's message, or null when it was taken. */
    private String enter(String code) throws Exception {
        InviteCodeEditActivity screen = new InviteCodeEditActivity();
        activity.presentFragment(screen);
        ((EditText) ((LinearLayout) screen.getFragmentView()).getChildAt(0)).setText(code);
        Accounts.tap(screen.getActionBar(), "Done");
        // Acceptance is detected only by the screen no longer being on top.
        if (activity.getActionBarLayout().getLastFragment() != screen) {
            return null;
        }
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The refused screen is closed so the next call starts from the same top fragment.
        screen.finishFragment();
        return message;
    }

    @Test
    public void aCodeIsTakenOnceAndRefusedWhenOwnUnknownOrTurnedOff() throws Exception {
        signIn(0, "15550941", "Ida");
        String idaCode = ((TLRPC.InviteCode) send(0, new TLRPC.TL_auth_getSelfInviteCodeData())).code;
        signIn(1, "15550942", "Joe");

        // Slot 1 is selected here, and a code no account owns is refused as invalid.
        assertEquals("An error occurred.\nINVITE_CODE_INVALID", enter("ZZZZZZ"));
        String joeCode = ((TLRPC.InviteCode) send(1, new TLRPC.TL_auth_getSelfInviteCodeData())).code;
        // Slot 1's own code is refused with the same invalid message.
        assertEquals("An error occurred.\nINVITE_CODE_INVALID", enter(joeCode));

        // The owner's code is lowercased before entry and is still taken.
        assertEquals(null, enter(idaCode.toLowerCase()));
        assertEquals("Invitation code accepted", ShadowToast.getTextOfLatestToast());
        TLRPC.TL_auth_inviteUsers invited = (TLRPC.TL_auth_inviteUsers) send(0, new TLRPC.TL_auth_getInviteUsers());
        // The owner's invite list now counts one user, the account that entered the code.
        assertEquals(1, invited.count);
        assertEquals("Joe", ((TLRPC.User) invited.users.objects.get(0)).first_name);
        // A second entry of the same code by the same account fails as already used.
        assertEquals("An error occurred.\nINVITE_CODE_ALREADY_USED", enter(idaCode));

        TLRPC.TL_auth_disableInviteCode disable = new TLRPC.TL_auth_disableInviteCode();
        disable.flags = 1;
        disable.code = idaCode;
        assertTrue(send(0, disable) instanceof TLRPC.TL_boolTrue);
        signIn(2, "15550943", "Kim");
        // After the owner turns the code off, a fresh third account sees it refused as disabled
        // rather than as used.
        assertEquals("An error occurred.\nINVITE_CODE_DISABLED", enter(idaCode));
    }
}
