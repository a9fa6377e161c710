/*
 * Drives the Discover data layer from end to end. Requests are sent through
 * DiscoverRequest.sendRequest to the moments service of CloudServer, and each test checks the
 * delegate's result after Accounts.sync(). Setup signs in three accounts, and only accounts 0 and
 * 1 are made contacts, which is what the feed and permission checks depend on. Helpers build a
 * RequestModel for an account and server, collect whatever the delegate receives into the shared
 * answer field, and unwrap common responses. Other tests cover the cache strategies offline, the
 * offline comment queue in MessagesStorage, DiscoverLikeManager's batching of toggles, and a
 * simulated restart that keeps the server's state.
 */
package org.telegram.ui.discover.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.LoginV2Activity;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.api.cache.DiscoverFriendsCacheStrategy;
import org.telegram.ui.discover.api.cache.DiscoverWorldCacheStrategy;
import org.telegram.ui.discover.api.cache.ICacheStrategy;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.*;
import org.telegram.ui.discover.api.model.response.*;
import org.telegram.ui.discover.components.DiscoverLikeManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Discover data layer through DiscoverRequest, the cache strategies and the stand-in's moments service. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverRequestTest {

    /**
     * ids[a] is the client user id of account a, in the order the accounts were signed in. answer
     * is the one slot that every delegate below writes to, and it is read after the sync that
     * delivers the callback.
     */
    private final int[] ids = new int[3];
    private Object answer;

    @Before
    public void signIn() throws Exception {
        Accounts.reset();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        String[] names = {"Ann", "Ben", "Cid"};
        for (int a = 0; a < 3; a++) {
            // Account 0 signs in on the activity's first screen. Every other account first opens a
            // LoginV2Activity for its own index.
            if (a > 0) {
                activity.presentFragment(new LoginV2Activity(a));
            }
            Accounts.signIn(activity, "1555020" + a, names[a]);
            ids[a] = UserConfig.getInstance(a).getClientUserId();
        }
        // Only accounts 0 and 1 become contacts. Account 2 stays a stranger to both, so
        // friends-only content is hidden from it.
        CloudServer.getInstance().addContacts(ids[0], ids[1]);
    }

    private RequestModel request(int account, MomentServer server, BaseModel body, ICacheStrategy cache) {
        // Requests use the selected account, so it is switched before the model is built. This is
        // why each helper takes an account index.
        UserConfig.selectedAccount = account;
        RequestModel model = new RequestModel();
        model.setServer(server);
        model.setBody(body);
        model.setCacheStrategy(cache);
        // The method is derived from the server code: a value below 700 ending in 01 is POST, and
        // everything else is GET. For example, 301 gives POST, while 302 or 701 gives GET.
        model.setRequestType(server.val % 100 == 1 && server.val < 700 ? RequestType.POST : RequestType.GET);
        return model;
    }

    private Object feed(int account, MomentServer server, BaseModel body, ICacheStrategy cache) throws Exception {
        // answer is cleared first, so if neither on nor error runs during the sync, feed returns
        // null. The offline friends feed depends on that.
        answer = null;
        DiscoverRequest.sendRequest(request(account, server, body, cache), new DiscoverRequestDelegate<ResponseGetMessageModel>() {
            public void on(ResponseGetMessageModel model) { answer = model; }
            // A failure is returned as its ResultCode instead of a model. Callers tell the two
            // apart with instanceof or by comparing to a ResultCode.
            public void error(ResultCode code) { answer = code; }
        });
        Accounts.sync();
        return answer;
    }

    private Object call(int account, MomentServer server, BaseModel body) throws Exception {
        answer = null;
        DiscoverRequest.sendRequest(request(account, server, body, null), new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            public void on(ResponseEmptyMessageModel model) { answer = model; }
            public void error(ResultCode code) { answer = code; }
        });
        Accounts.sync();
        return answer;
    }

    /**
     * Creates a moment with no files, using the default file type and the given permission, and
     * returns the new id from the create response.
     */
    private String post(int account, PermissionType permission, String contents) throws Exception {
        RequestCreateMessageModel body = new RequestCreateMessageModel();
        body.setContents(contents);
        body.setFiles(new ArrayList<>());
        body.setPermission_type(permission);
        body.setFileType(FileType.FIE_TYPE_DEFAULT);
        DiscoverRequest.sendRequest(request(account, MomentServer.SERVER_NAME_CREATE_MESSAGE, body, null), new DiscoverRequestDelegate<ResponseCreateMessageModel>() {
            public void on(ResponseCreateMessageModel model) { answer = model.getId(); }
        });
        Accounts.sync();
        return (String) answer;
    }

    /**
     * Returns just the contents of each message in the order the server gave them, so a whole feed
     * can be compared as one string.
     */
    private static List<String> contents(Object response) {
        ArrayList<String> result = new ArrayList<>();
        for (MessageModel message : ((ResponseGetMessageModel) response).getMessages()) {
            result.add(message.getContents());
        }
        return result;
    }

    /**
     * Loads one moment by id as seen by the given account. Its counts reflect the server's current
     * state.
     */
    private MessageModel info(int account, String id) throws Exception {
        RequestGetMessageInfoModel body = new RequestGetMessageInfoModel();
        body.setMessage_id(id);
        return ((ResponseGetMessageModel) feed(account, MomentServer.SERVER_NAME_GET_MESSAGE_INFO, body, null)).getMessages().get(0);
    }

    private List<?> notifications(int account) throws Exception {
        DiscoverRequest.sendRequest(request(account, MomentServer.SERVER_NAME_GET_MESSAGE_NOTIFY, new RequestGetMessageNotifyModel(), null), new DiscoverRequestDelegate<ResponseGetMessageNotifyModel>() {
            public void on(ResponseGetMessageNotifyModel model) { answer = model.getMessage_notify(); }
        });
        Accounts.sync();
        return (List<?>) answer;
    }

    private RequestMessageLikeModel like(String id) {
        RequestMessageLikeModel body = new RequestMessageLikeModel();
        body.setMessage_id(id);
        return body;
    }

    @Test
    public void feedsFollowPermissionsAndPageAfterTheLastId() throws Exception {
        post(0, PermissionType.MESSAGE_TYPE_VISIBLE_TO_FRIENDS, "for friends");
        post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "for all");
        post(0, PermissionType.MESSAGE_TYPE_PRIVATE, "for me");

        // Account 1 is a contact, so it sees the public and friends-only moments but not the
        // private one, newest first. Account 2 sees nothing in the friends feed and only the
        // public moment in the find feed.
        assertEquals("[for all, for friends]", contents(feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_FRIENDS, new RequestGetMessageFriendsModel(), null)).toString());
        assertEquals("[]", contents(feed(2, MomentServer.SERVER_NAME_GET_MESSAGE_FRIENDS, new RequestGetMessageFriendsModel(), null)).toString());
        assertEquals("[for all]", contents(feed(2, MomentServer.SERVER_NAME_GET_MESSAGE_FIND, new RequestGetMessagePublicModel(), null)).toString());
        RequestGetMessageUserFriendsModel list = new RequestGetMessageUserFriendsModel();
        list.setUser_id(ids[0]);
        // On the author's own list all three moments appear, private included, newest first.
        // Account 1 viewing the same list gets only the two it is allowed to see.
        assertEquals("[for me, for all, for friends]", contents(feed(0, MomentServer.SERVER_NAME_GET_MESSAGE_USER_FRIENDS, list, null)).toString());
        assertEquals("[for all, for friends]", contents(feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_USER_FRIENDS, list, null)).toString());
        // Each listed message carries its author as a user object, whose id is account 0's.
        assertEquals(ids[0], ((ResponseGetMessageModel) feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_USER_FRIENDS, list, null)).getMessages().get(0).getUser().id);

        RequestGetMessageFriendsModel page = new RequestGetMessageFriendsModel();
        page.setSize(1);
        // With a page size of 1, only one moment comes back, but getCount still reports the full
        // 2.
        ResponseGetMessageModel first = (ResponseGetMessageModel) feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_FRIENDS, page, null);
        assertEquals(2, first.getCount());
        page.setPage(1);
        // The second page is asked for with the message id that PageIndicator takes from the first
        // page. The remaining, older moment is then the only one returned.
        page.setMessage_id(PageIndicator.getMessageId(false, first.getMessages()));
        assertEquals("[for friends]", contents(feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_FRIENDS, page, null)).toString());
    }

    @Test
    public void likesListUnlikeAndADeletedPost() throws Exception {
        String id = post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "like me");
        // A successful like reaches on() with a model, which is a BaseModel. This is how success
        // is told apart from a ResultCode.
        assertTrue(call(1, MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE, like(id)) instanceof BaseModel);
        assertEquals(1, info(0, id).getLikesCount());
        RequestGetMessageLikesModel likes = new RequestGetMessageLikesModel();
        likes.setMessage_id(id);
        DiscoverRequest.sendRequest(request(0, MomentServer.SERVER_NAME_GET_MESSAGE_LIKES, likes, null), new DiscoverRequestDelegate<ResponseGetMessageLikesModel>() {
            public void on(ResponseGetMessageLikesModel model) { answer = model.getMessage_likes().get(0).getUser().first_name; }
        });
        Accounts.sync();
        assertEquals("Ben", answer);
        call(1, MomentServer.SERVER_NAME_DELETE_MESSAGE_LIKE, like(id));
        assertEquals(0, info(0, id).getLikesCount());

        RequestDeleteMessageModel delete = new RequestDeleteMessageModel();
        delete.setMessage_id(id);
        call(0, MomentServer.SERVER_NAME_DELETE_MESSAGE, delete);
        // After the moment is deleted, a new like on it fails with DATABASE_DATA_NOT_FOUND.
        assertEquals(ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND, call(1, MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE, like(id)));

        // an error of the cloud's own (the session ended) reaches the delegate as a failure
        ConnectionsManager.getInstance(2).sendRequest(new TLRPC.TL_auth_logOut(), null);
        Accounts.sync();
        assertEquals(ResultCode.RESULT_CODE_FAIL, call(2, MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE, like(id)));
    }

    @Test
    public void likeManagerSendsOnlyTheLastOfQuickToggles() throws Exception {
        // The post is loaded as account 1, so that the toggles below are sent by account 1.
        String id = post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "toggle");
        MessageModel message = info(1, id);
        message.setLiked(true);
        DiscoverLikeManager.push(DiscoverType.RECOMMEND, message);
        message.setLiked(false);
        DiscoverLikeManager.push(DiscoverType.RECOMMEND, message);
        message.setLiked(true);
        DiscoverLikeManager.push(DiscoverType.RECOMMEND, message);
        // Like, unlike and like are pushed within one 600 ms window, and they must result in a
        // single like. The author gets one notification, not three.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Accounts.sync();
        assertEquals(1, info(0, id).getLikesCount());
        assertEquals(1, notifications(0).size());

        // a toggle made while the last one is still going out follows it
        UserConfig.selectedAccount = 1;
        // With the server offline, the unlike pushed here and sent after the 600 ms wait cannot
        // complete. The like pushed after it must be sent once the first is done. Since the last
        // state is liked, the count ends at 1.
        CloudServer.getInstance().setOffline(true);
        Accounts.sync();
        message.setLiked(false);
        DiscoverLikeManager.push(DiscoverType.RECOMMEND, message);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        message.setLiked(true);
        DiscoverLikeManager.push(DiscoverType.RECOMMEND, message);
        CloudServer.getInstance().setOffline(false);
        Accounts.sync();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Accounts.sync();
        assertEquals(1, info(0, id).getLikesCount());
    }

    @Test
    public void commentsRepliesAndTheirCounts() throws Exception {
        String id = post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "talk");
        RequestCreateMessageCommentModel comment = new RequestCreateMessageCommentModel();
        comment.setMessage_id(id);
        comment.setContents("first!");
        DiscoverRequest.sendRequest(request(1, MomentServer.SERVER_NAME_CREATE_MESSAGE_COMMENT, comment, null), new DiscoverRequestDelegate<ResponseCreateMessageCommentModel>() {
            public void on(ResponseCreateMessageCommentModel model) { answer = model.getId(); }
        });
        Accounts.sync();
        String commentId = (String) answer;
        RequestCreateCommentCommentModel reply = new RequestCreateCommentCommentModel();
        reply.setMessage_comment_id(commentId);
        // The reply is sent with setComment_id("") rather than a comment id. It is fetched back
        // below as a reply to the comment.
        reply.setComment_id("");
        reply.setContents("thanks");
        DiscoverRequest.sendRequest(request(0, MomentServer.SERVER_NAME_CREATE_COMMENT_COMMENT, reply, null), new DiscoverRequestDelegate<ResponseCreateMessageCommentModel>() {
            public void on(ResponseCreateMessageCommentModel model) { answer = model.getId(); }
        });
        Accounts.sync();
        String replyId = (String) answer;
        MessageModel message = info(2, id);
        // commentsCount counts only top-level comments (1). total_comments_count adds their
        // replies (2). The first comment's own comment_count is its reply count (1).
        assertEquals(1, message.getCommentsCount());
        assertEquals(2, message.getTotal_comments_count());
        assertEquals(1, message.getMessage_comments().get(0).getComment_count());

        RequestGetCommentCommentModel replies = new RequestGetCommentCommentModel();
        replies.setMessage_comment_id(commentId);
        DiscoverRequest.sendRequest(request(2, MomentServer.SERVER_NAME_GET_COMMENT_COMMENTS, replies, null), new DiscoverRequestDelegate<ResponseGetCommentCommentModel>() {
            // The reply's author is returned with the content, so a reply made by account 0 is
            // listed as "thanks/Ann".
            public void on(ResponseGetCommentCommentModel model) { answer = model.getComment_comment().get(0).getContents() + "/" + model.getComment_comment().get(0).getUser().first_name; }
        });
        Accounts.sync();
        assertEquals("thanks/Ann", answer);

        RequestDeleteCommentCommentModel deleteReply = new RequestDeleteCommentCommentModel();
        deleteReply.setComment_id(replyId);
        call(0, MomentServer.SERVER_NAME_DELETE_COMMENT_COMMENT, deleteReply);
        // Deleting the reply lowers the total to 1. Deleting the comment afterwards makes the
        // comment count 0, and the comment list comes back empty.
        assertEquals(1, info(2, id).getTotal_comments_count());
        RequestDeleteMessageCommentModel deleteComment = new RequestDeleteMessageCommentModel();
        deleteComment.setMessage_id(id);
        deleteComment.setComment_id(commentId);
        call(1, MomentServer.SERVER_NAME_DELETE_MESSAGE_COMMENT, deleteComment);
        assertEquals(0, info(2, id).getCommentsCount());
        // The body is an anonymous subclass whose instance initializer sets the message id, so the
        // request can be built inline.
        DiscoverRequest.sendRequest(request(2, MomentServer.SERVER_NAME_GET_MESSAGE_COMMENTS, new RequestGetMessageCommentsModel() {{ setMessage_id(id); }}, null), new DiscoverRequestDelegate<ResponseGetMessageCommentsModel>() {
            public void on(ResponseGetMessageCommentsModel model) { answer = model.getMessage_comments().size(); }
        });
        Accounts.sync();
        assertEquals(0, answer);
    }

    @Test
    public void followTwiceListsAndCircleInfo() throws Exception {
        RequestCreateUserFollowModel follow = new RequestCreateUserFollowModel();
        follow.setUser_id(ids[0]);
        assertTrue(call(2, MomentServer.SERVER_NAME_CREATE_USER_FOLLOW, follow) instanceof BaseModel);
        // A second follow of the same user is refused with DATABASE_DATA_EXIST. The first succeeds
        // with a model.
        assertEquals(ResultCode.RESULT_CODE_DATABASE_DATA_EXIST, call(2, MomentServer.SERVER_NAME_CREATE_USER_FOLLOW, follow));
        String id = post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "followed");
        // Account 2 follows account 0, so account 0's public moment appears in account 2's follow
        // feed.
        assertEquals("[followed]", contents(feed(2, MomentServer.SERVER_NAME_GET_MESSAGE_FOLLOW, new RequestGetMessageFollowModel(), null)).toString());
        call(1, MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE, like(id));

        RequestGetUserFollowsFans fans = new RequestGetUserFollowsFans();
        fans.setUser_id(ids[0]);
        DiscoverRequest.sendRequest(request(1, MomentServer.SERVER_NAME_GET_USER_FANS, fans, null), new DiscoverRequestDelegate<ResponseGetMessageLikesModel>() {
            public void on(ResponseGetMessageLikesModel model) { answer = model.getUser_fans().get(0).getUser().first_name; }
        });
        Accounts.sync();
        // Account 0's only fan is account 2, the follower, and account 2's only followed user is
        // account 0.
        assertEquals("Cid", answer);
        RequestGetUserFollowsFans follows = new RequestGetUserFollowsFans();
        follows.setUser_id(ids[2]);
        DiscoverRequest.sendRequest(request(1, MomentServer.SERVER_NAME_GET_USER_FOLLOWS, follows, null), new DiscoverRequestDelegate<ResponseGetMessageLikesModel>() {
            public void on(ResponseGetMessageLikesModel model) { answer = model.getUser_follows().get(0).getUser().first_name; }
        });
        Accounts.sync();
        assertEquals("Ann", answer);
        RequestGetUserCircleInfoModel circle = new RequestGetUserCircleInfoModel();
        circle.setUser_id(ids[0]);
        DiscoverRequest.sendRequest(request(2, MomentServer.SERVER_NAME_GET_USER_CIRCLE_INFO, circle, null), new DiscoverRequestDelegate<ResponseGetUserCircleInfoModel>() {
            public void on(ResponseGetUserCircleInfoModel model) {
                answer = model.getUser_circle_info().getFollow_count() + "/" + model.getUser_circle_info().getFans_count() + "/" + model.getUser_circle_info().getLike_count() + "/" + model.getUser_circle_info().isFollowed();
            }
        });
        Accounts.sync();
        // For account 0, seen from account 2, the string is follows/fans/likes/followed. Account 0
        // follows no one (0), has one fan (1), has one like from account 1 (1), and account 2 does
        // follow it (true).
        assertEquals("0/1/1/true", answer);
    }

    @Test
    public void likesAndCommentsNotifyTheAuthorUnlessLikesAreSwitchedOff() throws Exception {
        String id = post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "notify");
        call(1, MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE, like(id));
        RequestCreateMessageCommentModel comment = new RequestCreateMessageCommentModel();
        comment.setMessage_id(id);
        comment.setContents("nice");
        call(2, MomentServer.SERVER_NAME_CREATE_MESSAGE_COMMENT, comment);
        List<?> list = notifications(0);
        // The like from account 1 and the comment from account 2 each notify the author. The list
        // is newest first, so the comment from account 2 comes first.
        assertEquals(2, list.size());
        assertEquals(MessageNotifyType.MESSAGE_NOTIFY_TYPE_MESSAGE_COMMENT, ((org.telegram.ui.discover.api.model.MessageNotifyModel) list.get(0)).getType());
        assertEquals("Cid", ((org.telegram.ui.discover.api.model.MessageNotifyModel) list.get(0)).getFrom_user().first_name);

        // Once account 0 turns off like notifications, a new like from account 2 adds no
        // notification, and the count stays at 2.
        call(0, MomentServer.SERVER_NAME_SETTING_USER_CIRCLE, new RequestSettingUserCircleModel(RequestSettingUserCircleModel.DISABLE_LIKE));
        call(2, MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE, like(id));
        assertEquals(2, notifications(0).size());
    }

    @Test
    public void offlineFeedsComeFromStorageAndQueuedCommentsGoOutWhenBack() throws Exception {
        String id = post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "cached");
        // The first fetch with the world cache comes from the service while online. That fetch is
        // also what makes the offline fetch below return LOCAL_DB with the author's user attached.
        assertEquals(ResponseFromType.SERVICE, ((ResponseGetMessageModel) feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_FIND, new RequestGetMessagePublicModel(), DiscoverWorldCacheStrategy.create())).getFromType());
        CloudServer.getInstance().setOffline(true);
        Accounts.sync();
        ResponseGetMessageModel cached = (ResponseGetMessageModel) feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_FIND, new RequestGetMessagePublicModel(), DiscoverWorldCacheStrategy.create());
        assertEquals(ResponseFromType.LOCAL_DB, cached.getFromType());
        assertEquals("Ann", cached.getMessages().get(0).getUser().first_name);
        // No friends feed was fetched online, so offline the friends cache strategy gives the
        // delegate neither callback, and feed returns null.
        assertEquals(null, feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_FRIENDS, new RequestGetMessageFriendsModel(), DiscoverFriendsCacheStrategy.create()));

        RequestCreateMessageCommentModel comment = new RequestCreateMessageCommentModel();
        comment.setMessage_id(id);
        comment.setContents("sent later");
        ArrayList<String> done = new ArrayList<>();
        // more than the thirty the offline queue once held, each at its own millisecond (the storage's key)
        for (int i = 0; i < 31; i++) {
            Thread.sleep(2);
            // While offline, each comment goes into DisocverCommentRequest's queue instead of
            // being sent. All 31 must be stored in MessagesStorage for account 1.
            DisocverCommentRequest.getInstance().put(request(1, MomentServer.SERVER_NAME_CREATE_MESSAGE_COMMENT, comment, null), new DiscoverRequestDelegate<ResponseCreateMessageCommentModel>() {
                public void on(ResponseCreateMessageCommentModel model) { done.add(model.getId()); }
            });
        }
        Accounts.sync();
        assertEquals(31, MessagesStorage.getInstance(1).getDiscoverCommentRequests().size());
        CloudServer.getInstance().setOffline(false);
        // Waits up to 20 rounds of 50 ms for the queue to drain after the server comes back. Then
        // all 31 callbacks must have fired, storage must be empty, and the moment must have 31
        // comments.
        for (int i = 0; i < 20 && done.size() < 31; i++) {
            Thread.sleep(50);
            Accounts.sync();
        }
        assertEquals(31, done.size());
        assertEquals(0, MessagesStorage.getInstance(1).getDiscoverCommentRequests().size());
        assertEquals(31, info(2, id).getCommentsCount());
    }

    @Test
    public void afterARestartStoredCommentsGoOutAndAStoredMomentKeepsUsersNotLoaded() throws Exception {
        String id = post(0, PermissionType.MESSAGE_TYPE_PUBLIC, "again");
        call(2, MomentServer.SERVER_NAME_CREATE_MESSAGE_LIKE, like(id));
        RequestCreateMessageCommentModel comment = new RequestCreateMessageCommentModel();
        comment.setMessage_id(id);
        comment.setContents("more");
        call(2, MomentServer.SERVER_NAME_CREATE_MESSAGE_COMMENT, comment);
        // This world-cached fetch by account 1 stores the moment, which is read back from storage
        // at the end of the test.
        feed(1, MomentServer.SERVER_NAME_GET_MESSAGE_FIND, new RequestGetMessagePublicModel(), DiscoverWorldCacheStrategy.create());
        // comments written while offline, left for the next start
        for (int i = 1; i <= 61; i++) {
            RequestModel model = request(0, MomentServer.SERVER_NAME_CREATE_MESSAGE_COMMENT, comment, null);
            // Each stored request gets its own time, from 1 to 61, so no two of them share a
            // storage key.
            model.setTime(i);
            MessagesStorage.getInstance(0).pushDiscoverCommentRequest(model);
        }

        // the app starts again on Ann's account, still signed in; the cloud keeps its state
        UserConfig.selectedAccount = 0;
        // The config is saved so that account 0 is still signed in when the app starts again.
        UserConfig.getInstance(0).saveConfig(false);
        CloudServer server = CloudServer.getInstance();
        Accounts.reset();
        // After Accounts.reset(), the earlier CloudServer object is put back into its static
        // instance field. The restarted app then talks to a server that still has the moment, the
        // like and the comment.
        Field instance = CloudServer.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, server);
        // The static signedInAppStarted flag is cleared, so the new LaunchActivity goes through
        // its signed-in start again.
        Field started = LaunchActivity.class.getDeclaredField("signedInAppStarted");
        started.setAccessible(true);
        started.set(null, false);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // Polls until account 0's stored comment requests are gone, for at most 20 rounds of 50
        // ms.
        for (int i = 0; i < 20 && !MessagesStorage.getInstance(0).getDiscoverCommentRequests().isEmpty(); i++) {
            Thread.sleep(50);
            Accounts.sync();
        }
        // 62 is the one comment account 2 made online plus the 61 stored comments sent after the
        // restart.
        assertEquals(62, info(0, id).getCommentsCount());

        // Ben likes the stored moment; saved again, it keeps Cid (not loaded now) as its liker and commenter
        UserConfig.selectedAccount = 1;
        // The moment stored by the world-cached find feed above is read back from account 1's
        // storage under DiscoverType.RECOMMEND.
        MessageModel stored = MessagesStorage.getInstance(1).getDiscoverMessages(DiscoverType.RECOMMEND).get(0);
        stored.setLiked(true);
        DiscoverLikeManager.push(DiscoverType.RECOMMEND, stored);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        Accounts.sync();
        stored = MessagesStorage.getInstance(1).getDiscoverMessages(DiscoverType.RECOMMEND).get(0);
        // After the like is sent and the moment is saved again, its existing like and comment must
        // still name account 2's user. Account 2 is not loaded at this point.
        assertEquals(ids[2], stored.getMessage_likes().get(0).getUser_id());
        assertEquals(ids[2], stored.getMessage_comments().get(0).getUser_id());
    }

    @Test
    public void placesNearestFirstAndByText() throws Exception {
        CloudServer.getInstance().getMomentService().addPlace("Far Cafe", "1 Far St", 10.5, 10.5);
        CloudServer.getInstance().getMomentService().addPlace("Near Park", "2 Near St", 10.01, 10.01);
        CloudServer.getInstance().getMomentService().addPlace("Near Cafe", "3 Near St", 10.1, 10.1);
        // Results are sorted by distance from 10.0,10.0: 10.01 is nearest, then 10.1, then 10.5.
        // The text search for 'cafe' keeps only the two cafés, still nearest first.
        assertEquals("[Near Park, Near Cafe, Far Cafe]", places(MomentServer.SERVER_NAME_GET_MAP_NEAR_BY_SEARCH, "location=10.0,10.0&language=en"));
        assertEquals("[Near Cafe, Far Cafe]", places(MomentServer.SERVER_NAME_GET_MAP_TEXT_BY_SEARCH, "location=10.0,10.0&language=en&query='cafe'"));
    }

    private String places(MomentServer server, String params) throws Exception {
        RequestGetMapNearSearchModel body = new RequestGetMapNearSearchModel();
        body.setParams(params);
        DiscoverRequest.sendRequest(request(0, server, body, null), new DiscoverRequestDelegate<ResponseGetMapPlaceModel>() {
            // map_data holds the response as JSON bytes. Their "results" array lists the places,
            // each with a "name".
            public void on(ResponseGetMapPlaceModel model) { answer = JSON.parseObject(new String(model.getMap_data())).getJSONArray("results"); }
        });
        Accounts.sync();
        ArrayList<String> names = new ArrayList<>();
        for (Object place : (JSONArray) answer) {
            names.add(((com.alibaba.fastjson.JSONObject) place).getString("name"));
        }
        return names.toString();
    }
}
