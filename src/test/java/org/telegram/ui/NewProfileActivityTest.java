/*
 * Tests NewProfileActivity with two signed-in accounts in slots 0 and 1 that start out as
 * non-contacts. Fixtures are placed by calling the server's moment service directly as a given
 * user. openProfileFrom then selects an account, shows home, picks a Discover tab and clicks the
 * avatar on the card whose texts include the given contents. The tests check the profile's counts
 * and lists, the add-contact flow both ways, blocking, a slot reused after logout, the own-profile
 * actions including a new cover, bio folding, and rejecting a request. tap and back each end with
 * Accounts.settle so pending work finishes before the assertions.
 */
package org.telegram.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.telegram.Accounts;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.UserProfileHeader;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.discover.DiscoverActivity;
import org.telegram.ui.discover.DiscoverFatureActivity;
import org.telegram.ui.discover.components.DiscoverRecyclerView;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles opened from the Discover tab: Ben (account 1) and Ann (account 0) are not contacts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewProfileActivityTest {

    private LaunchActivity activity;
    /**
     * Server user ids of the two accounts, read right after each sign-in and used for server calls
     * and contact checks.
     */
    private int ann;
    private int ben;

    @Before
    public void signIn() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550810", "Ann");
        ann = UserConfig.getInstance(0).getClientUserId();
        // Presenting the login screen for slot 1 makes the second sign-in take that slot, leaving
        // slot 1 selected.
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550811", "Ben");
        ben = UserConfig.getInstance(1).getClientUserId();
    }

    /**
     * Calls the moment service in-process as userId with a numeric method code and a JSON body,
     * and returns the reply's JSON text without going through any account's connection.
     */
    private String server(int userId, int method, String json) throws Exception {
        return CloudServer.getInstance().getMomentService().handle(userId, method, json).json;
    }

    private static void tap(View view, String text) throws Exception {
        Accounts.tap(view, text);
        Accounts.settle();
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    /** The home of the account, then a tap on the avatar of the moment's card in the tab. */
    private void openProfileFrom(int account, String tab, String contents) throws Exception {
        // The slot is written before showHome so the home shown belongs to that account.
        UserConfig.selectedAccount = account;
        activity.showHome();
        Accounts.settle();
        tap(top().getFragmentView(), tab);
        // Only cards attached to the Discover recycler are searched, so the target card must be on
        // screen. Every matching card's avatar is clicked, and the check after the loop fails if
        // none matched.
        ViewGroup list = find(((DiscoverActivity) top()).getCurrentDiscoverView(), DiscoverRecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Accounts.texts(list.getChildAt(i)).contains(contents)) {
                list.getChildAt(i).findViewById(R.id.id_discover_item_user_avatar).performClick();
                Accounts.settle();
            }
        }
        assertTrue(top() instanceof NewProfileActivity);
    }

    /**
     * Returns the view itself when it matches, else the first match found depth-first among its
     * children in order, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void back() throws Exception {
        top().finishFragment();
        Accounts.settle();
    }

    @Test
    public void anAvatarOpensTheProfileWithMomentsCountsAndTheirLists() throws Exception {
        // The first call, made as the slot 0 user, returns JSON whose id the next call passes as
        // message_id as the slot 1 user. The two later calls each name the other user.
        String id = JSON.parseObject(server(ann, 100, "{\"contents\":\"Hello all\",\"permission_type\":2}")).getString("id");
        server(ben, 201, "{\"message_id\":\"" + id + "\"}");
        server(ben, 601, "{\"user_id\":" + ann + "}");
        server(ann, 601, "{\"user_id\":" + ben + "}");
        // Opened as slot 1 from the Recommend tab, the profile is the slot 0 user's. It shows a
        // count of 1, the lists' labels, the entry text and Add contact, since the two are not
        // contacts.
        openProfileFrom(1, "Recommend", "Hello all");
        List<String> texts = Accounts.texts(top().getFragmentView());
        assertTrue(texts.toString(), texts.containsAll(List.of("Ann", "1", "Follow", "Followers", "Likes", "Following", "Hello all", "Add contact")));

        // Followers opens a DiscoverFatureActivity that lists the slot 1 user. After back, tapping
        // Follow must leave that user's name on screen.
        tap(top().getFragmentView(), "Followers");
        assertTrue(top() instanceof DiscoverFatureActivity);
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Ben"));
        back();
        tap(top().getFragmentView(), "Follow");
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Ben"));
    }

    @Test
    public void addContactAsksForTheMessageAndTheTargetAcceptsFromTheProfile() throws Exception {
        server(ann, 100, "{\"contents\":\"Hello all\",\"permission_type\":2}");
        openProfileFrom(1, "Recommend", "Hello all");
        // Add contact from a non-contact profile opens FriendsVertifyActivity first, not a direct
        // request.
        tap(top().getFragmentView(), "Add contact");
        assertTrue(top() instanceof FriendsVertifyActivity);
        // The message field is pre-filled with a greeting, and Send posts it unchanged.
        assertEquals("Hi, I am Ben", find(top().getFragmentView(), EditText.class).getText().toString());
        tap(top().getActionBar(), "Send");
        // Slot 0's DataQuery now holds the request as the first of its values, from the slot 1
        // user with the pre-filled comment.
        TLRPC.TL_contactRequested request = DataQuery.getInstance(0).getFriendNoticeSetsById().values().iterator().next();
        assertEquals(ben, request.from_id);
        assertEquals("Hi, I am Ben", request.comment);

        // Selecting slot 0 and passing notice_id makes the profile show the request's comment and
        // an Agree action.
        UserConfig.selectedAccount = 0;
        Bundle args = new Bundle();
        args.putInt("user_id", ben);
        args.putLong("notice_id", request.id);
        activity.presentFragment(new NewProfileActivity(args));
        Accounts.settle();
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Hi, I am Ben"));
        tap(top().getFragmentView(), "Agree");
        assertNotNull(ContactsController.getInstance(0).contactsDict.get(ben));
        assertNotNull(ContactsController.getInstance(1).contactsDict.get(ann));
        // Once accepted, both contact lists hold the other user and the profile offers Chat, Call
        // and More.
        assertTrue(Accounts.texts(top().getFragmentView()).containsAll(List.of("Chat", "Call", "More")));
    }

    @Test
    public void aBlockedUserCanBeUnblockedAndABlockingOneRefusesTheRequest() throws Exception {
        server(ann, 100, "{\"contents\":\"Hello all\",\"permission_type\":2}");
        // Blocks are set on the server in both directions. Slot 1 unblocks from the profile, but
        // the other side's block still makes Add contact fail with a toast, and the profile stays
        // on top.
        CloudServer.getInstance().blockUser(ben, ann);
        CloudServer.getInstance().blockUser(ann, ben);
        openProfileFrom(1, "Recommend", "Hello all");
        tap(top().getFragmentView(), "Unblock");
        tap(top().getFragmentView(), "Add contact");
        assertEquals("This user refuses to be added", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof NewProfileActivity);
    }

    @Test
    public void theNextAccountSignedInOnALoggedOutSlotKeepsNoneOfItsBlocks() throws Exception {
        server(ann, 100, "{\"contents\":\"Hello all\",\"permission_type\":2}");
        // Only one block is set before slot 1 logs out. A new user then signs into that slot and
        // must not inherit it.
        CloudServer.getInstance().blockUser(ben, ann);
        openProfileFrom(1, "Recommend", "Hello all");
        // The cached user object is taken before logout so it can be put back for the new account.
        TLRPC.User user = MessagesController.getInstance(1).getUser(ann);
        MessagesController.getInstance(1).performLogout(1);
        Accounts.settle();
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550812", "Cid");
        // Cid opens Ann's profile (as a scanned QR link does): before her full user comes, it is not shown blocked
        MessagesController.getInstance(1).putUser(user, false);
        Bundle args = new Bundle();
        args.putInt("user_id", ann);
        activity.presentFragment(new NewProfileActivity(args));
        // Add contact is offered, so the profile is not shown as blocked.
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Add contact"));
    }

    @Test
    public void ownProfileOffersSavedMessagesQrCodeAndEditingWithANewCover() throws Exception {
        server(ben, 100, "{\"contents\":\"Mine\",\"permission_type\":0}");
        // The Friends tab shows the slot 1 user's own entry, so its avatar opens their own
        // profile.
        openProfileFrom(1, "Friends", "Mine");
        tap(top().getFragmentView(), "Saved Messages");
        assertTrue(top() instanceof ChatActivity);
        assertTrue(Accounts.texts(top().getActionBar()).contains("Saved Messages"));
        back();
        tap(top().getFragmentView(), "QR code");
        assertTrue(top() instanceof QRCodeActivity);
        back();
        // Edit information opens an editor whose Region row pushes RegionActivity.
        tap(top().getFragmentView(), "Edit information");
        tap(top().getFragmentView(), "Region");
        assertTrue(top() instanceof RegionActivity);
        back();
        tap(top().getFragmentView(), "Change cover");
        assertTrue(top() instanceof CoverSelectActivity);
        RecyclerListView covers = find(top().getFragmentView(), RecyclerListView.class);
        // Scrolling first gives position 2 a bound holder before its item is clicked.
        covers.scrollToPosition(2);
        Accounts.settle();
        covers.findViewHolderForAdapterPosition(2).itemView.performClick();
        Accounts.settle();
        // Picking a cover closes the picker, and back then leaves the editor for the profile.
        back();
        ImageView cover = (ImageView) find(top().getFragmentView(), UserProfileHeader.class).getChildAt(0);
        // The header's first child must show the third cover drawable, matching adapter position
        // 2.
        assertEquals(R.drawable.select_photography_bg_3, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBioOfShortFirstLinesFoldsAfterTheFirstLine() throws Exception {
        // Three one-letter lines separated by blank lines make up the bio. The info is handed to
        // the profile before it is presented, and the server is put offline so nothing fetched
        // replaces it.
        TLRPC.TL_userFull userFull = new TLRPC.TL_userFull();
        userFull.about = "A\n\nB\n\nC";
        Bundle args = new Bundle();
        args.putInt("user_id", ben);
        NewProfileActivity profile = new NewProfileActivity(args);
        profile.setUserInfo(userFull);
        CloudServer.getInstance().setOffline(true);
        activity.presentFragment(profile);
        Accounts.settle();
        // Only the first line shows, followed by More within the same text.
        assertTrue(Accounts.texts(top().getFragmentView()).contains("A\nMore"));
    }

    @Test
    public void aRequestFromTheTargetSkipsTheMessageAndRejectingClosesTheProfile() throws Exception {
        server(ann, 100, "{\"contents\":\"Hello all\",\"permission_type\":2}");
        // Slot 0 first sends its own request to the slot 1 user with the comment hey.
        TLRPC.TL_userscc_addContact req = new TLRPC.TL_userscc_addContact();
        req.id = new TLRPC.TL_inputUser();
        req.id.user_id = ben;
        req.comment = "hey";
        ConnectionsManager.getInstance(0).sendRequest(req, null);
        openProfileFrom(1, "Recommend", "Hello all");
        NewProfileActivity profile = (NewProfileActivity) top();
        // Because the target has already asked, Add contact skips the message screen: the same
        // profile stays on top, and slot 0 receives a request from slot 1.
        tap(top().getFragmentView(), "Add contact");
        assertSame(profile, top());
        assertEquals(ben, DataQuery.getInstance(0).getFriendNoticeSetsById().values().iterator().next().from_id);

        // Slot 1's request from the slot 0 user is opened in a second profile with its notice id,
        // where the comment shows.
        TLRPC.TL_contactRequested request = DataQuery.getInstance(1).getFriendNoticeSetsById().values().iterator().next();
        Bundle args = new Bundle();
        args.putInt("user_id", ann);
        args.putLong("notice_id", request.id);
        activity.presentFragment(new NewProfileActivity(args));
        Accounts.settle();
        assertTrue(Accounts.texts(top().getFragmentView()).contains("hey"));
        // Reject closes that second profile, leaving the first one on top, and the stored notice's
        // statu becomes rejected.
        tap(top().getFragmentView(), "Reject");
        assertSame(profile, top());
        assertTrue(DataQuery.getInstance(1).getFriendNoticeSetsById().get(request.id).statu instanceof TLRPC.TL_contactReqRejected);
    }
}
