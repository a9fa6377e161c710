/*
 * Binds the Discover feed's adapters into a real DiscoverRecyclerView attached to the activity,
 * and checks what each row shows. The data comes from moments built as JSON, with files that are
 * serialized CloudServer documents. Setup signs in two accounts that are contacts: ben is account
 * 0 and ann is account 1. bind() attaches each adapter the way the feed does, texts() flattens the
 * visible labels into one string for the assertions, and touch() and findPhoto() drive and locate
 * the photo view for the pinch and pixel checks.
 */
package org.telegram.ui.discover.adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.Accounts;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginV2Activity;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.api.model.CommentCommentModel;
import org.telegram.ui.discover.api.model.MessageCommentModel;
import org.telegram.ui.discover.api.model.MessageFatureModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.MessageNotifyModel;
import org.telegram.ui.discover.bean.FirstCommentNode;
import org.telegram.ui.discover.bean.SecondCommentNode;
import org.telegram.ui.discover.components.DiscoverRecyclerView;
import org.telegram.ui.discover.observer.RecycleViewObserverEventBridgeImpl;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed's adapters bound in a list the way DiscoverView binds them, over moments as the stand-in sends them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverAdaptersTest {

    /**
     * ann and ben hold the client user ids of accounts 1 and 0. The moments and comments below use
     * them as authors and mentions.
     */
    private LaunchActivity activity;
    private int ann;
    private int ben;

    @Before
    public void signIn() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550300", "Ben");
        ben = UserConfig.getInstance(0).getClientUserId();
        activity.presentFragment(new LoginV2Activity(1));
        Accounts.signIn(activity, "15550301", "Ann");
        ann = UserConfig.getInstance(1).getClientUserId();
        // The two users are made contacts on the server, and both accounts load contacts. The
        // notify test relies on this: rows from a contact hide the add button.
        CloudServer.getInstance().addContacts(ann, ben);
        ContactsController.getInstance(0).loadContacts();
        ContactsController.getInstance(1).loadContacts();
        Accounts.sync();
    }

    private String upload(int color, String mime) throws Exception {
        // A 40×20 bitmap filled with a single color, so any pixel of the drawn photo shows which
        // file was loaded.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Only image MIME types get the PNG bytes. Any other type, such as the video upload, gets
        // the fixed four-byte body instead.
        TLRPC.Document document = CloudServer.getInstance().addDocument(mime.startsWith("image") ? stream.toByteArray() : new byte[]{1, 2, 3, 4}, mime, "file");
        SerializedData data = new SerializedData();
        // The document is serialized in TL form and Base64-encoded without line breaks, so the
        // result can be placed directly as a quoted string in the moment's "files" array.
        document.serializeToStream(data);
        return Base64.encodeToString(data.toByteArray(), Base64.NO_WRAP);
    }

    private ViewGroup bind(BaseQuickAdapter<?, ?> adapter) {
        DiscoverRecyclerView recyclerView = new DiscoverRecyclerView(activity);
        // The feed adapter gets an observer bridge on this list and an empty FrameLayout header.
        // Because of that header, a bound feed's first card is child 1, not child 0.
        if (adapter instanceof DiscoverRecyclerViewAdapter) {
            ((DiscoverRecyclerViewAdapter) adapter).setObserverEventBridge(RecycleViewObserverEventBridgeImpl.obtain(recyclerView));
            adapter.setHeaderView(new FrameLayout(activity));
        }
        adapter.bindToRecyclerView(recyclerView);
        ((ViewGroup) activity.findViewById(0)).addView(recyclerView, new FrameLayout.LayoutParams(-1, -1));
        shadowOf(getMainLooper()).idle();
        return recyclerView;
    }

    /**
     * Walks the tree depth-first and joins the text of every visible TextView, ending each with
     * '|'. An invisible or gone view hides its whole subtree. For example, the feed card starts
     * with "Ann|just posted|".
     */
    private static String texts(View view) {
        StringBuilder builder = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            builder.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                builder.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return builder.toString();
    }

    private MessageModel moment(String files, int fileType) {
        // created_at is the current time in seconds, so the card shows "just posted". The moment
        // has one like and one comment, both by ben, and its files and file_type come from the
        // caller.
        return JSON.parseObject("{\"id\":\"7\",\"contents\":\"Sunny day with @" + ben + " and @" + ann + "\",\"permission_type\":2,\"file_type\":" + fileType + ",\"files\":[" + files + "],"
                + "\"user_id\":" + ann + ",\"created_at\":" + System.currentTimeMillis() / 1000 + ",\"likesCount\":1,\"commentsCount\":1,\"total_comments_count\":1,"
                + "\"message_likes\":[{\"id\":\"1\",\"user_id\":" + ben + "}],\"message_comments\":[{\"id\":\"2\",\"user_id\":" + ben + ",\"contents\":\"nice\",\"comment_count\":0}]}", MessageModel.class);
    }

    @Test
    public void aFeedCardBindsTheMomentAndReportsTheLikeTap() throws Exception {
        MessageModel message = moment("\"" + upload(Color.RED, "image/png") + "\",\"" + upload(Color.BLUE, "image/png") + "\"", 1);
        DiscoverRecyclerViewAdapter adapter = new DiscoverRecyclerViewAdapter(new ArrayList<>(Arrays.asList(message)));
        adapter.setDiscoverType(DiscoverType.RECOMMEND);
        ArrayList<Integer> clicked = new ArrayList<>();
        adapter.setOnItemChildClickListener((a, view, position) -> clicked.add(view.getId()));
        ViewGroup list = bind(adapter);
        // Child 0 is the header view that bind() added, so the card is child 1.
        View card = list.getChildAt(1);

        String texts = texts(card);
        assertTrue(texts, texts.startsWith("Ann|just posted|"));
        assertTrue(texts, texts.contains("Sunny day with @Ben and @Ann|"));
        assertTrue(texts, texts.contains("Ben: nice|"));
        // "1/2" is the page indicator for the first of the two uploaded files.
        assertTrue(texts, texts.contains("1/2|"));
        assertTrue(texts, texts.contains("All 1 comments|"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.id_discover_item_indicator).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.id_discover_item_action_likes).getVisibility());

        // The tap must be passed to the item-child listener with the like button's own id, and
        // only once.
        card.findViewById(R.id.id_discover_item_action_like).performClick();
        assertEquals(Arrays.asList(R.id.id_discover_item_action_like), clicked);

        // The photo loads asynchronously, so the sync lets it arrive before drawing. The center
        // pixel must then be red, because red is the first file.
        Accounts.sync();
        BackupImageView photo = findPhoto(card.findViewById(R.id.id_discover_item_media));
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(drawn));
        assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
    }

    @Test
    @Config(qualifiers = "en")
    public void aPhotoCardShowsACountryWithoutCodeAndAPinchLeavesNoCopyBehind() throws Exception {
        MessageModel message = moment("\"" + upload(Color.RED, "image/png") + "\"", 1);
        message.setCountry("France");
        DiscoverRecyclerViewAdapter adapter = new DiscoverRecyclerViewAdapter(new ArrayList<>(Arrays.asList(message)));
        adapter.setDiscoverType(DiscoverType.RECOMMEND);
        View card = bind(adapter).getChildAt(1);
        assertTrue(texts(card), texts(card).contains("France|"));

        // the second finger lifted and put down again within one pinch
        BackupImageView photo = findPhoto(card.findViewById(R.id.id_discover_item_media));
        // While a pinch is in progress, a view is added to the window's decor view. Its child
        // count is taken before the gesture so the added view can be detected and its removal
        // confirmed.
        ViewGroup window = (ViewGroup) ((LaunchActivity) photo.getContext()).getWindow().getDecorView();
        int children = window.getChildCount();
        // Pointer index 1 is packed into the action's index bits, so the POINTER_DOWN and
        // POINTER_UP events refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 120, 120);
        touch(photo, MotionEvent.ACTION_MOVE, 0, 0, 300, 300);
        touch(photo, MotionEvent.ACTION_POINTER_UP | second, 0, 0, 300, 300);
        touch(photo, MotionEvent.ACTION_POINTER_DOWN | second, 0, 0, 20, 20);
        touch(photo, MotionEvent.ACTION_MOVE, 0, 0, 300, 300);
        // After the second finger comes down a second time, the zoom must still be running with
        // exactly one extra view in the window. After the last finger lifts, that view must be
        // gone and the photo visible again.
        assertEquals(children + 1, window.getChildCount());
        touch(photo, MotionEvent.ACTION_UP, 0, 0);
        assertEquals(children, window.getChildCount());
        assertEquals(View.VISIBLE, photo.getVisibility());
    }

    private static void touch(View view, int action, float... xy) {
        // xy is read as pairs, so four floats make two pointers with ids 0 and 1 at (xy[0], xy[1])
        // and (xy[2], xy[3]).
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant. The zeros are for meta state, button
        // state, device, edge flags, source and flags, and both precisions are 1.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Returns the first BackupImageView found depth-first, or null if the subtree has none.
     */
    private static BackupImageView findPhoto(View view) {
        if (view instanceof BackupImageView) {
            return (BackupImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BackupImageView found = findPhoto(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVideoCardEndsInThePlayerError() throws Exception {
        // Only the image MIME types get PNG bytes from upload(), so this video file is the
        // four-byte body. The card is expected to end up showing DiscoverPlayerError.
        MessageModel message = moment("\"" + upload(Color.RED, "video/mp4") + "\"", 2);
        DiscoverRecyclerViewAdapter adapter = new DiscoverRecyclerViewAdapter(new ArrayList<>(Arrays.asList(message)));
        adapter.setDiscoverType(DiscoverType.RECOMMEND);
        DiscoverRecyclerView list = (DiscoverRecyclerView) bind(adapter);
        list.delaySendFirstNotify();
        String error = activity.getString(R.string.DiscoverPlayerError);
        // Polls for up to 40 seconds of wall time. Each round sleeps 20 ms, advances the main
        // looper 100 ms and syncs, so work on other threads and posted messages can both go
        // forward.
        long deadline = System.currentTimeMillis() + 40000;
        while (!texts(list).contains(error) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Accounts.sync();
        }
        assertTrue(texts(list), texts(list).contains(error + "|"));
    }

    @Test
    public void commentsShowTheReplyCountAndExpandToTheReplies() throws Exception {
        FirstCommentNode top = new FirstCommentNode();
        // comment_count 1 on the top comment is what makes the row show "Reply(1)", even before
        // the reply node is expanded.
        top.setComment(JSON.parseObject("{\"id\":\"2\",\"user_id\":" + ben + ",\"contents\":\"nice\",\"comment_count\":1,\"created_at\":" + System.currentTimeMillis() / 1000 + "}", MessageCommentModel.class));
        SecondCommentNode reply = new SecondCommentNode();
        reply.setComment(JSON.parseObject("{\"id\":\"3\",\"message_comment_id\":\"2\",\"user_id\":" + ann + ",\"contents\":\"thanks\",\"comment\":{\"id\":\"2\",\"user_id\":" + ben + "}}", CommentCommentModel.class));
        top.addSubItem(reply);
        List<MultiItemEntity> nodes = new ArrayList<>(Arrays.asList(top));
        DiscoverCommentAdapter adapter = new DiscoverCommentAdapter(nodes);
        ViewGroup list = bind(adapter);
        // The regex replaces any "|…ago|" or "|just posted|" with a single "|". For example,
        // "Ben|nice|2 minutes ago|Reply(1)|" becomes "Ben|nice|Reply(1)|". This keeps the result
        // independent of the clock.
        assertEquals("Ben|nice|Reply(1)|", texts(list).replaceAll("\\|[^|]*ago\\||\\|just posted\\|", "|"));

        // Expanding position 0 inserts the reply node below it. After the looper idles, the list
        // holds two rows, and the second shows the reply's author replying to the parent comment's
        // author.
        adapter.expand(0, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertTrue(texts(list.getChildAt(1)), texts(list.getChildAt(1)).startsWith("Ann replied to Ben|"));
    }

    @Test
    public void likesRowsHideFollowOnOwnRowAndNotifyRowsOfferAddOnlyToStrangers() throws Exception {
        // Account 1 (ann) is selected, so ann's like row counts as the viewer's own row and must
        // hide the follow action, while ben's row shows it.
        UserConfig.selectedAccount = 1;
        List<MessageFatureModel> likes = JSON.parseArray("[{\"id\":\"1\",\"user_id\":" + ann + "},{\"id\":\"2\",\"user_id\":" + ben + "}]", MessageFatureModel.class);
        ViewGroup likesList = bind(new DiscoverFatureAdapter(likes));
        assertEquals(View.GONE, likesList.getChildAt(0).findViewById(R.id.id_discover_likes_item_aciton).getVisibility());
        assertEquals(View.VISIBLE, likesList.getChildAt(1).findViewById(R.id.id_discover_likes_item_aciton).getVisibility());

        // A third account is signed in so the notify list has a sender who is not a contact. Its
        // user is put into account 1's MessagesController so the row can show that user.
        activity.presentFragment(new LoginV2Activity(2));
        Accounts.signIn(activity, "15550302", "Cid");
        int cid = UserConfig.getInstance(2).getClientUserId();
        MessagesController.getInstance(1).putUser(UserConfig.getInstance(2).getCurrentUser(), false);
        // selectedAccount is set back to 1 because signing in the third account may change it. The
        // notify rows must be judged from ann's side.
        UserConfig.selectedAccount = 1;
        List<MessageNotifyModel> notices = JSON.parseArray("[{\"id\":\"1\",\"type\":3,\"from_user_id\":" + ben + ",\"to_user_id\":" + ann + "},"
                + "{\"id\":\"2\",\"type\":4,\"from_user_id\":" + cid + ",\"to_user_id\":" + ann + "}]", MessageNotifyModel.class);
        ViewGroup noticeList = bind(new DiscoverNotifyAdapter(notices));
        // The regex removes "just posted|" and any "digits-digits|" date label. The row then reads
        // only the sender and the action.
        assertEquals("Ben|liked your moment|", texts(noticeList.getChildAt(0)).replaceAll("just posted\\||\\d+-\\d+\\|", ""));
        // ben is a contact of ann, so the add button is gone. The third account is not a contact,
        // so its row shows the button.
        assertEquals(View.GONE, noticeList.getChildAt(0).findViewById(R.id.id_discover_message_notify_add).getVisibility());
        assertEquals(View.VISIBLE, noticeList.getChildAt(1).findViewById(R.id.id_discover_message_notify_add).getVisibility());
    }
}
