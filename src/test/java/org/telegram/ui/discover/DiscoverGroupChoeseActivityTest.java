/*
 * Checks the group chooser, which is opened with a selected group id and a callback. Only groups
 * the signed-in user belongs to are listed, in the order they were added, and only the selected
 * one shows a check mark. A tap hands the tapped chat to the callback and closes the chooser. The
 * groups are added while the network is off, so the rows can only appear after it returns.
 */
package org.telegram.ui.discover;

import android.view.View;
import android.view.ViewGroup;

import org.cloudchat.server.CloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DiscoverGroupChoeseActivityTest {

    @Test
    public void listsTheUsersGroupsWithTheSelectedOneCheckedAndATapReturnsIt() throws Exception {
        Accounts.reset();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550531", "Flo");
        int self = UserConfig.getInstance(0).getClientUserId();
        CloudServer server = CloudServer.getInstance();
        // This group is added without the user, so it must not appear in the list.
        server.addGroup("Neighbours");
        int hikers = server.addGroup("Hikers", self);
        int cooks = server.addGroup("Cooks", self);

        ArrayList<TLRPC.Chat> chosen = new ArrayList<>();
        // the list is drawn before the groups come, once the network is back
        server.setOffline(true);
        // cooks is the selected id, so only its row is checked; each picked chat is appended to
        // chosen.
        DiscoverGroupChoeseActivity.startActivity(cooks, chosen::add);
        Accounts.sync();
        server.setOffline(false);
        Accounts.sync();
        View list = activity.getActionBarLayout().getLastFragment().getFragmentView();
        assertEquals("[Hikers, Cooks]", Accounts.texts(list).toString());
        assertEquals(View.INVISIBLE, check("Hikers", list));
        assertEquals(View.VISIBLE, check("Cooks", list));

        Accounts.tap(list, "Hikers");
        assertEquals(hikers, chosen.get(0).id);
        assertEquals("Hikers", chosen.get(0).title);
        // Closing the chooser leaves the discover screen it was opened from on top.
        assertTrue(activity.getActionBarLayout().getLastFragment() instanceof DiscoverActivity);
    }

    /**
     * Returns the visibility of the check mark in the row holding the title; the row is the text's
     * parent, and the mark is its third child.
     */
    private static int check(String title, View list) {
        ViewGroup cell = (ViewGroup) Accounts.findText(list, title).getParent();
        return cell.getChildAt(2).getVisibility();
    }
}
