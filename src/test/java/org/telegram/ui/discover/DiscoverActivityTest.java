/*
 * Robolectric tests for the Discover moments tab, with two signed-in contacts: Ann on account 0
 * and Ben on account 1. Moments, likes and comments are created directly through CloudServer's
 * moment service, whose handle takes a user id, a numeric method and a JSON body. home switches
 * the selected account, shows the home screen and opens the Friends tab. View lookups search the
 * tree depth-first, and each UI action is followed by settle so later assertions see its effect.
 * After UI actions, the tests query the same service again to confirm the change reached the
 * server.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.Accounts;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginV2Activity;
import org.telegram.ui.NewProfileActivity;
import org.telegram.ui.discover.components.DiscoverCategoryLayout;
import org.telegram.ui.discover.components.DiscoverNotifyView;
import org.telegram.ui.discover.components.DiscoverRecyclerView;
import org.telegram.ui.discover.components.DiscoverView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discover tab after sign-in, as Ben (account 1) sees the moments of his contact Ann (account 0). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverActivityTest {

    private LaunchActivity activity;
    /**
     * Client user ids of the two accounts, used both as server callers and as targets.
     */
    private int ann;
    private int ben;

    @Before
    public void signIn() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550800", "Ann");
        ann = UserConfig.getInstance(0).getClientUserId();
        // The second sign-in goes through LoginV2Activity(1) so that Ben lands in account slot 1.
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550801", "Ben");
        ben = UserConfig.getInstance(1).getClientUserId();
        // Ann and Ben become contacts on the server before any test posts, which is what lets one
        // see the other's moments under Friends.
        CloudServer.getInstance().addContacts(ann, ben);
    }

    /**
     * contents is placed into the JSON unescaped, so callers pass text without quotes or
     * backslashes. For example, post(ann, "Hi", 0) sends {"contents":"Hi","permission_type":0} and
     * returns the id field of the reply.
     */
    private String post(int userId, String contents, int permission) throws Exception {
        return JSON.parseObject(CloudServer.getInstance().getMomentService().handle(userId, 100,
                "{\"contents\":\"" + contents + "\",\"permission_type\":" + permission + "}").json).getString("id");
    }

    private JSONObject server(int userId, int method, String json) throws Exception {
        return JSON.parseObject(CloudServer.getInstance().getMomentService().handle(userId, method, json).json);
    }

    private void home(int account) throws Exception {
        // selectedAccount is set before showHome, so the home screen is built for that account.
        UserConfig.selectedAccount = account;
        activity.showHome();
        Accounts.settle();
        tap(top().getFragmentView(), "Friends");
    }

    private static void tap(View view, String text) throws Exception {
        Accounts.tap(view, text);
        Accounts.settle();
    }

    private BaseFragment top() {
        return activity.getActionBarLayout().getLastFragment();
    }

    private DiscoverView feed() {
        return ((DiscoverActivity) top()).getCurrentDiscoverView();
    }

    /**
     * Returns the view itself if it matches, otherwise the first match among its descendants in
     * child order, or null when there is none.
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

    /**
     * Only the list's attached children are searched, so the card has to be laid out. A miss
     * throws an error listing every text in the list.
     */
    private View card(String contents) {
        RecyclerView list = find(feed(), DiscoverRecyclerView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Accounts.texts(list.getChildAt(i)).contains(contents)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + contents + " in " + Accounts.texts(list));
    }

    private void tapIn(View card, int id) throws Exception {
        card.findViewById(id).performClick();
        Accounts.settle();
    }

    private int cards() {
        // Subtracts one from the adapter count. With 21 items, cards() returns 20.
        return find(feed(), DiscoverRecyclerView.class).getAdapter().getItemCount() - 1;
    }

    @Test
    public void friendsMomentsShowInTheFriendsTabAndPageThroughTheStandIn() throws Exception {
        post(ann, "Hello friends", 0);
        home(1);
        assertTrue(Accounts.texts(feed()).contains("Hello friends"));
        assertEquals(DiscoverType.FRIENDS, feed().getDiscoverType());
        tap(top().getFragmentView(), "Recommend");
        assertFalse(Accounts.texts(feed()).contains("Hello friends"));

        tap(top().getFragmentView(), "Friends");
        // With these 21 posts added to Hello friends, Ann has 22 moments in total.
        for (int i = 0; i < 21; i++) {
            post(ann, "Moment " + i, 0);
        }
        find(feed(), SmartRefreshLayout.class).autoRefresh();
        Accounts.settle();
        // A refresh loads 20 cards, one page, and Moment 20 must be among them. Load more then
        // brings all 22.
        assertEquals(20, cards());
        assertTrue(Accounts.texts(feed()).contains("Moment 20"));
        find(feed(), SmartRefreshLayout.class).autoLoadMore();
        Accounts.settle();
        assertEquals(22, cards());
    }

    @Test
    public void recommendAndFollowSwitchedOffInDiscoverSettingsTakeTheirTabsAway() throws Exception {
        home(1);
        activity.presentFragment(new DiscoverSettingsActivity());
        Accounts.settle();
        // Each tap flips one switch on the settings screen. After going back, the category bar
        // must hold only Friends.
        tap(top().getFragmentView(), "Recommend");
        tap(top().getFragmentView(), "Follow");
        activity.onBackPressed();
        Accounts.settle();
        assertEquals(List.of("Friends"), Accounts.texts(find(top().getFragmentView(), DiscoverCategoryLayout.class)));
        assertEquals(DiscoverType.FRIENDS, feed().getDiscoverType());
    }

    @Test
    public void likeUnlikeAndFollowFromTheCardAndTheLikesListShowsTheLiker() throws Exception {
        String id = post(ann, "Like me", 0);
        home(1);
        tapIn(card("Like me"), R.id.id_discover_item_action_like);
        // After one like, the card's count reads 1 and its likes row is visible. The server's
        // count for method 202 must agree.
        assertEquals("1", ((TextView) card("Like me").findViewById(R.id.id_discover_item_action_likes_num)).getText().toString());
        assertEquals(View.VISIBLE, card("Like me").findViewById(R.id.id_discover_item_action_likes).getVisibility());
        assertEquals(1, server(ann, 202, "{\"message_id\":\"" + id + "\"}").getIntValue("count"));

        // The likes row opens DiscoverFatureActivity, which must list Ben as the liker.
        tapIn(card("Like me"), R.id.id_discover_item_action_likes);
        assertTrue(top() instanceof DiscoverFatureActivity);
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Ben"));
        top().finishFragment();
        Accounts.settle();

        // A second tap on like withdraws it. The server count drops to 0 and the likes row is no
        // longer shown.
        tapIn(card("Like me"), R.id.id_discover_item_action_like);
        assertEquals(0, server(ann, 202, "{\"message_id\":\"" + id + "\"}").getIntValue("count"));
        assertFalse(card("Like me").findViewById(R.id.id_discover_item_action_likes).isShown());

        tapIn(card("Like me"), R.id.id_discover_item_follow);
        assertTrue(Accounts.texts(card("Like me")).contains("Following"));
        // Following must both relabel the card and be reported by method 605 as followed for Ben.
        assertTrue(server(ben, 605, "{\"user_id\":" + ann + "}").getJSONObject("user_circle_info").getBooleanValue("followed"));
    }

    @Test
    public void commentFromTheCardAndTheCommentsScreenReplyAndDeleteOwn() throws Exception {
        String id = post(ann, "Talk", 0);
        home(1);
        tapIn(card("Talk"), R.id.id_discover_item_comment_enter);
        // The comment field and its Send button are found under the view the activity returns for
        // id 0, outside the card.
        EditText field = find(activity.findViewById(0), EditText.class);
        field.setText("nice");
        tap(activity.findViewById(0), "Send");
        // The card then shows the comment prefixed with the commenter's name.
        assertTrue(Accounts.texts(card("Talk")).toString(), Accounts.texts(card("Talk")).contains("Ben: nice"));
        assertEquals("nice", server(ann, 302, "{\"message_id\":\"" + id + "\"}").getJSONArray("message_comments").getJSONObject(0).getString("contents"));

        // Ann's comment thanks is added directly on the server, so the comments screen has to load
        // it from there.
        server(ann, 301, "{\"message_id\":\"" + id + "\",\"contents\":\"thanks\"}");
        tapIn(card("Talk"), R.id.id_discover_item_action_comment);
        assertTrue(top() instanceof DiscoverCommentActivity);
        View screen = top().getFragmentView();
        assertTrue(Accounts.texts(screen).toString(), Accounts.texts(screen).containsAll(List.of("thanks", "nice")));

        // Tapping another user's comment row makes the next Send a reply to it. Method 402 then
        // lists welcome under that comment.
        row(Accounts.findText(screen, "thanks")).performClick();
        find(screen, EditText.class).setText("welcome");
        tap(screen, "Send");
        // The id is taken from the first comment that method 302 lists, and the next line expects
        // its replies to contain welcome.
        String thanks = server(ann, 302, "{\"message_id\":\"" + id + "\"}").getJSONArray("message_comments").getJSONObject(0).getString("id");
        assertEquals("welcome", server(ann, 402, "{\"message_comment_id\":\"" + thanks + "\"}").getJSONArray("comment_comment").getJSONObject(0).getString("contents"));

        find(screen, EditText.class).setText("great");
        tap(screen, "Send");
        // Three comments are counted: nice, thanks and great. The reply welcome is not included.
        assertEquals(3, server(ann, 302, "{\"message_id\":\"" + id + "\"}").getIntValue("count"));

        // Tapping Ben's own comment opens a dialog with Delete. Deleting it removes the comment
        // from the screen and brings the server count to 2.
        row(Accounts.findText(screen, "nice")).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete");
        assertFalse(Accounts.texts(screen).contains("nice"));
        assertEquals(2, server(ann, 302, "{\"message_id\":\"" + id + "\"}").getIntValue("count"));
    }

    private static View row(View view) {
        // Climbs parents until it reaches the direct child of a RecyclerView. The view passed in
        // must therefore sit inside one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private void menu(String contents, String item) throws Exception {
        tapIn(card(contents), R.id.id_discover_item_more);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
    }

    private void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Accounts.settle();
    }

    @Test
    public void theCardMenuDeletesOwnHidesReportsAndShieldsOthers() throws Exception {
        post(ann, "First", 0);
        post(ann, "Second", 0);
        post(ben, "Mine", 0);
        home(1);
        // Ben deletes his own post. Method 102 called for Ann then counts 2, leaving only First
        // and Second.
        menu("Mine", "Delete");
        assertFalse(Accounts.texts(feed()).contains("Mine"));
        assertEquals(2, server(ann, 102, "{}").getIntValue("count"));

        menu("Second", "Hide this moment");
        confirm();
        assertFalse(Accounts.texts(feed()).contains("Second"));

        menu("First", "Report");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Spam");
        assertTrue(Accounts.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
                Accounts.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Thank you! Your report has been sent."));

        // After Ben hides all of Ann's moments and his own post is already gone, method 102 for
        // Ben counts 0.
        menu("First", "Hide all of this user's moments");
        confirm();
        assertFalse(Accounts.texts(feed()).contains("First"));
        assertEquals(0, server(ben, 102, "{}").getIntValue("count"));
    }

    @Test
    public void theBellShowsANewLikeAndTheNotificationOpensTheMoment() throws Exception {
        String id = post(ann, "Like me", 2);
        // Ann views her own feed, where the bell must have no dot before Ben likes her post
        // through the server.
        home(0);
        View bell = find(top().getFragmentView(), DiscoverNotifyView.class);
        assertFalse(redDot(bell));
        server(ben, 201, "{\"message_id\":\"" + id + "\"}");
        Accounts.settle();
        assertTrue(redDot(bell));

        bell.performClick();
        Accounts.settle();
        assertTrue(top() instanceof DiscoverNotifysActivity);
        assertTrue(Accounts.texts(top().getFragmentView()).containsAll(List.of("Ben", "liked your moment")));
        // Opening the notification list clears the dot.
        assertFalse(redDot(bell));

        // Tapping the notification row opens the liked moment in DiscoverDetailsActivity.
        row(Accounts.findText(top().getFragmentView(), "Ben")).performClick();
        Accounts.settle();
        assertTrue(top() instanceof DiscoverDetailsActivity);
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Like me"));
    }

    private static boolean redDot(View bell) {
        // Draws the bell into an ARGB bitmap of its own size, so the view must already be laid out
        // with a non-zero size. It then compares one sampled pixel to a fixed colour. For a 130 by
        // 62 view, the sample is taken at (100, 20).
        Bitmap bitmap = Bitmap.createBitmap(bell.getWidth(), bell.getHeight(), Bitmap.Config.ARGB_8888);
        bell.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (bitmap.getWidth() / 1.3f), (int) (bitmap.getHeight() / 3.1f)) == 0xfff94f4f;
    }

    @Test
    public void offlineWithNothingCachedTheFeedOffersRetryWhichLoadsItOnceOnline() throws Exception {
        post(ann, "Hello friends", 0);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network info is kept so it can be restored. Setting the active network to
        // null makes the device report no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home(1);
        assertTrue(Accounts.texts(feed()).containsAll(List.of("No connection", "Retry")));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Once the network is restored, Retry must load the feed that was missing before.
        tap(feed(), "Retry");
        Accounts.settle();
        assertTrue(Accounts.texts(feed()).toString(), Accounts.texts(feed()).contains("Hello friends"));

        // a profile opened offline and retried online makes the loaded feeds ask again
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Bundle args = new Bundle();
        args.putInt("user_id", ann);
        // Ann's profile opens while offline, and its Retry runs once the network is back.
        activity.presentFragment(new NewProfileActivity(args));
        Accounts.settle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(top().getFragmentView(), "Retry");
        assertTrue(Accounts.texts(top().getFragmentView()).contains("Hello friends"));
        activity.onBackPressed();
        Accounts.settle();
        // After going back, the Discover feed must still show Ann's moment.
        assertTrue(Accounts.texts(feed()).contains("Hello friends"));
    }
}
