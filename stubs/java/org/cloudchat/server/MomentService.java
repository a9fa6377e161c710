package org.cloudchat.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the moments service of the CloudChat cloud (TL_moment_request), kept in memory.
 * It reads the JSON of DiscoverRequest (the body's fields with "name" and "session") and answers
 * the bare Response*Model JSON; errors are the ResultCode names. Ids are decimal counters as strings.
 */
public class MomentService {

    public interface Directory {
        boolean areContacts(int userId, int otherUserId);

        void notificationCreated(int userId);
    }

    public static class MomentException extends Exception {
        public MomentException(String resultCodeName) {
            super(resultCodeName);
        }
    }

    public static class Result {
        public final String json;
        public final Set<Integer> userIds;

        private Result(String json, Set<Integer> userIds) {
            this.json = json;
            this.userIds = Collections.unmodifiableSet(userIds);
        }
    }

    private static final String SERVICE_NOT_FIND = "RESULT_CODE_SERVICE_NOT_FIND";
    private static final String PARAMS_ERROR = "RESULT_CODE_PARAMS_ERROR";
    private static final String PARAMS_SENSITIVE = "RESULT_CODE_PARAMS_SENSITIVE";
    private static final String DATA_NOT_FOUND = "RESULT_CODE_DATABASE_DATA_NOT_FOUND";
    private static final String DATA_EXIST = "RESULT_CODE_DATABASE_DATA_EXIST";
    private static final String NO_PERMISSION = "RESULT_CODE_DATABASE_USER_NO_PERMISSION";
    private static final String LIKE_NOT_FOUND = "RESULT_CODE_DATABASE_MESSAGE_LIKE_NOT_FOUND";

    private static final int PERMISSION_FRIENDS = 0;
    private static final int PERMISSION_PUBLIC = 2;

    private static final int NOTIFY_COMMENT = 1;
    private static final int NOTIFY_REPLY = 2;
    private static final int NOTIFY_LIKE = 3;
    private static final int NOTIFY_FOLLOW = 4;

    private static final int DISABLE_LIKE = 1;
    private static final int DISABLE_FOLLOW = 2;
    private static final int DISABLE_COMMENT = 4;

    private static final int PAGE_SIZE = 20;
    private static final int PREVIEW_COUNT = 3;
    private static final int PLACES_PAGE_SIZE = 20;

    private static class Entry {
        String id;
    }

    private static class Post extends Entry {
        int userId;
        String title;
        String contents;
        int permission;
        JSONArray files;
        int fileType;
        double longitude;
        double latitude;
        String address;
        String mapTitle;
        String countryCode;
        String country;
        String city;
        int createdAt;
        boolean deleted;
        ArrayList<Like> likes = new ArrayList<>();
        ArrayList<Comment> comments = new ArrayList<>();
    }

    private static class Like extends Entry {
        int userId;
    }

    private static class Comment extends Entry {
        Post post;
        int userId;
        String contents;
        int createdAt;
        boolean deleted;
        ArrayList<Reply> replies = new ArrayList<>();
    }

    private static class Reply extends Entry {
        Comment comment;
        int userId;
        String contents;
        int createdAt;
        boolean deleted;
        String toId;
        int toUserId;
    }

    private static class Follow extends Entry {
        int userId;
        int followUserId;
    }

    private static class Notify extends Entry {
        int type;
        int fromUserId;
        int toUserId;
        Post post;
        Comment comment;
        Reply reply;
        String contents;
        int createdAt;
    }

    private static class Report {
        int userId;
        String messageId;
        int contentType;
        int type;
    }

    private static class Place extends Entry {
        String name;
        String address;
        double latitude;
        double longitude;
    }

    private static class PlaceQuery {
        double latitude;
        double longitude;
        String text;
        int offset;
    }

    private final Directory directory;
    private long lastId;
    private final LinkedHashMap<String, Post> posts = new LinkedHashMap<>();
    private final HashMap<String, Comment> comments = new HashMap<>();
    private final HashMap<String, Reply> replies = new HashMap<>();
    private final ArrayList<Follow> follows = new ArrayList<>();
    private final ArrayList<Notify> notifies = new ArrayList<>();
    private final HashMap<Integer, Set<Integer>> shielded = new HashMap<>();
    private final HashMap<Integer, Integer> settings = new HashMap<>();
    private final ArrayList<Report> reports = new ArrayList<>();
    private final ArrayList<Place> places = new ArrayList<>();
    private final ArrayList<String> sensitiveWords = new ArrayList<>();
    private final HashMap<String, PlaceQuery> placeTokens = new HashMap<>();

    public MomentService(Directory directory) {
        this.directory = directory;
    }

    public int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public synchronized void addPlace(String name, String address, double latitude, double longitude) {
        Place place = new Place();
        place.id = nextId();
        place.name = name;
        place.address = address;
        place.latitude = latitude;
        place.longitude = longitude;
        places.add(place);
    }

    public synchronized void addSensitiveWord(String word) {
        sensitiveWords.add(word.toLowerCase());
    }

    public Result handle(int userId, int server, String json) throws MomentException {
        ArrayList<Integer> receivers = new ArrayList<>();
        Result result;
        synchronized (this) {
            HashSet<Integer> users = new HashSet<>();
            JSONObject answer;
            try {
                JSONObject req = JSON.parseObject(json);
                if (req == null) {
                    throw new MomentException(PARAMS_ERROR);
                }
                answer = dispatch(userId, server, req, users, receivers);
            } catch (JSONException | IllegalArgumentException | ClassCastException e) {
                throw new MomentException(PARAMS_ERROR);
            }
            users.remove(0);
            result = new Result(answer.toJSONString(), users);
        }
        for (int receiver : receivers) {
            directory.notificationCreated(receiver);
        }
        return result;
    }

    private JSONObject dispatch(int userId, int server, JSONObject req, Set<Integer> users, List<Integer> receivers) throws MomentException {
        switch (server) {
            case 100:
                return createPost(userId, req);
            case 101:
            case 102:
            case 105:
            case 108:
                return feed(userId, server, req, users);
            case 106: {
                Post post = visiblePost(userId, req.getString("message_id"));
                return json("messages", new JSONArray(Collections.singletonList(postJson(userId, post, users))), "count", 1);
            }
            case 104: {
                Post post = posts.get(req.getString("message_id"));
                if (post == null || post.deleted) {
                    throw new MomentException(DATA_NOT_FOUND);
                }
                if (post.userId != userId) {
                    throw new MomentException(NO_PERMISSION);
                }
                post.deleted = true;
                return json();
            }
            case 110:
                return report(userId, req);
            case 607: {
                int target = req.getIntValue("user_id");
                if (target <= 0 || target == userId) {
                    throw new MomentException(PARAMS_ERROR);
                }
                shielded.computeIfAbsent(userId, k -> new HashSet<>()).add(target);
                return json();
            }
            case 201:
            case 203:
                return like(userId, server == 201, req, receivers);
            case 202:
                return likes(userId, req, users);
            case 301:
                return createComment(userId, req, receivers);
            case 302:
                return comments(userId, req, users);
            case 303:
                return deleteComment(userId, req);
            case 401:
                return createReply(userId, req, receivers);
            case 402:
                return replies(userId, req, users);
            case 403:
                return deleteReply(userId, req);
            case 501:
                return notifies(userId, req, users);
            case 601:
            case 602:
                return follow(userId, server == 601, req, receivers);
            case 603:
            case 604:
                return follows(userId, server == 603, req, users);
            case 605:
                return circleInfo(userId, req);
            case 701:
            case 702:
                return searchPlaces(server, req);
            case 801: {
                int setting = setting(userId);
                return json("DisableNotifyLike", (setting & DISABLE_LIKE) != 0, "DisableNotifyFollow", (setting & DISABLE_FOLLOW) != 0,
                        "DisableNotifyComment", (setting & DISABLE_COMMENT) != 0, "DisableSetting", false);
            }
            case 802: {
                int value = req.getIntValue("setting");
                if (value == 0 || Math.abs(value) > (DISABLE_LIKE | DISABLE_FOLLOW | DISABLE_COMMENT)) {
                    throw new MomentException(PARAMS_ERROR);
                }
                settings.put(userId, value > 0 ? setting(userId) | value : setting(userId) & ~(-value));
                return json();
            }
            default:
                throw new MomentException(SERVICE_NOT_FIND);
        }
    }

    private static JSONObject json(Object... keyValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.put((String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    private int setting(int userId) {
        Integer setting = settings.get(userId);
        return setting == null ? 0 : setting;
    }

    private boolean isFollowing(int userId, int followUserId) {
        for (Follow follow : follows) {
            if (follow.userId == userId && follow.followUserId == followUserId) {
                return true;
            }
        }
        return false;
    }

    private boolean canSee(int userId, Post post) {
        return !post.deleted && (post.userId == userId || post.permission == PERMISSION_PUBLIC
                || post.permission == PERMISSION_FRIENDS && directory.areContacts(post.userId, userId));
    }

    private Post visiblePost(int userId, String messageId) throws MomentException {
        Post post = messageId == null ? null : posts.get(messageId);
        if (post == null || !canSee(userId, post)) {
            throw new MomentException(DATA_NOT_FOUND);
        }
        return post;
    }

    // items are in listing order; a cursor id gives the items after it, else page (1 = first) and size
    private static <T extends Entry> List<T> page(List<T> items, JSONObject req, String cursorKey, boolean newestFirst) {
        int size = req.getIntValue("size");
        if (size <= 0) {
            size = PAGE_SIZE;
        }
        String cursor = cursorKey == null ? null : req.getString(cursorKey);
        if (!isEmpty(cursor)) {
            long after = Long.parseLong(cursor.trim());
            ArrayList<T> result = new ArrayList<>();
            for (T item : items) {
                long id = Long.parseLong(item.id);
                if ((newestFirst ? id < after : id > after) && result.size() < size) {
                    result.add(item);
                }
            }
            return result;
        }
        int from = (Math.max(req.getIntValue("page"), 1) - 1) * size;
        return from >= items.size() ? Collections.emptyList() : items.subList(from, Math.min(items.size(), from + size));
    }

    private static <T> ArrayList<T> reversed(List<T> items) {
        ArrayList<T> result = new ArrayList<>(items);
        Collections.reverse(result);
        return result;
    }

    private static ArrayList<Comment> liveComments(Post post) {
        ArrayList<Comment> result = new ArrayList<>();
        for (Comment comment : post.comments) {
            if (!comment.deleted) {
                result.add(comment);
            }
        }
        return result;
    }

    private static ArrayList<Reply> liveReplies(Comment comment) {
        ArrayList<Reply> result = new ArrayList<>();
        for (Reply reply : comment.replies) {
            if (!reply.deleted) {
                result.add(reply);
            }
        }
        return result;
    }

    private Like findLike(Post post, int userId) {
        for (Like like : post.likes) {
            if (like.userId == userId) {
                return like;
            }
        }
        return null;
    }

    private void addNotify(int type, int fromUserId, int toUserId, Post post, Comment comment, Reply reply, String contents, List<Integer> receivers) {
        int flag = type == NOTIFY_LIKE ? DISABLE_LIKE : type == NOTIFY_FOLLOW ? DISABLE_FOLLOW : DISABLE_COMMENT;
        if (fromUserId == toUserId || (setting(toUserId) & flag) != 0) {
            return;
        }
        Notify notify = new Notify();
        notify.id = nextId();
        notify.type = type;
        notify.fromUserId = fromUserId;
        notify.toUserId = toUserId;
        notify.post = post;
        notify.comment = comment;
        notify.reply = reply;
        notify.contents = contents;
        notify.createdAt = now();
        notifies.add(notify);
        receivers.add(toUserId);
    }

    private JSONObject postJson(int userId, Post post, Set<Integer> users) {
        JSONArray likes = new JSONArray();
        for (int i = post.likes.size() - 1; i >= 0 && likes.size() < PREVIEW_COUNT; i--) {
            likes.add(fatureJson(userId, post.likes.get(i).id, post.likes.get(i).userId, users));
        }
        ArrayList<Comment> live = liveComments(post);
        int total = live.size();
        for (Comment comment : live) {
            total += liveReplies(comment).size();
        }
        JSONArray recent = new JSONArray();
        for (Comment comment : live.subList(Math.max(0, live.size() - PREVIEW_COUNT), live.size())) {
            recent.add(commentJson(comment, users));
        }
        users.add(post.userId);
        return json("id", post.id, "title", post.title, "contents", post.contents, "permission_type", post.permission,
                "files", post.files, "file_type", post.fileType, "longitude", post.longitude, "latitude", post.latitude,
                "address", post.address, "map_title", post.mapTitle, "country_code", post.countryCode, "country", post.country,
                "city", post.city, "user_id", post.userId, "created_at", post.createdAt, "status", 1,
                "liked", findLike(post, userId) != null, "followed", isFollowing(userId, post.userId),
                "likesCount", post.likes.size(), "message_likes", likes,
                "commentsCount", live.size(), "total_comments_count", total, "message_comments", recent);
    }

    private JSONObject fatureJson(int userId, String id, int otherUserId, Set<Integer> users) {
        users.add(otherUserId);
        return json("id", id, "user_id", otherUserId, "followed", isFollowing(userId, otherUserId));
    }

    private JSONObject commentJson(Comment comment, Set<Integer> users) {
        users.add(comment.userId);
        return json("id", comment.id, "user_id", comment.userId, "contents", comment.contents, "created_at", comment.createdAt,
                "deleted", false, "comment_count", liveReplies(comment).size());
    }

    private JSONObject replyJson(Reply reply, Set<Integer> users) {
        users.add(reply.userId);
        users.add(reply.toUserId);
        return json("id", reply.id, "message_comment_id", reply.comment.id, "user_id", reply.userId, "contents", reply.contents,
                "created_at", reply.createdAt, "delete", false, "comment", json("id", reply.toId, "user_id", reply.toUserId));
    }

    private JSONObject createPost(int userId, JSONObject req) throws MomentException {
        int permission = req.getIntValue("permission_type");
        int fileType = req.getIntValue("file_type");
        JSONArray files = req.getJSONArray("files");
        if (files == null) {
            files = new JSONArray();
        }
        for (Object file : files) {
            if (!(file instanceof String)) {
                throw new MomentException(PARAMS_ERROR);
            }
        }
        String title = req.getString("title");
        String contents = req.getString("contents");
        if (permission < 0 || permission > 2 || fileType < 0 || fileType > 2 || isEmpty(title) && isEmpty(contents) && files.isEmpty()) {
            throw new MomentException(PARAMS_ERROR);
        }
        String text = ((title == null ? "" : title) + "\n" + (contents == null ? "" : contents)).toLowerCase();
        for (String word : sensitiveWords) {
            if (text.contains(word)) {
                throw new MomentException(PARAMS_SENSITIVE);
            }
        }
        Post post = new Post();
        post.id = nextId();
        post.userId = userId;
        post.title = title;
        post.contents = contents;
        post.permission = permission;
        post.files = files;
        post.fileType = fileType;
        post.longitude = req.getDoubleValue("longitude");
        post.latitude = req.getDoubleValue("latitude");
        post.address = req.getString("address");
        post.mapTitle = req.getString("map_title");
        post.countryCode = req.getString("country_code");
        post.country = req.getString("country");
        post.city = req.getString("city");
        post.createdAt = now();
        posts.put(post.id, post);
        return json("id", post.id);
    }

    private JSONObject feed(int userId, int server, JSONObject req, Set<Integer> users) {
        Set<Integer> hidden = shielded.getOrDefault(userId, Collections.emptySet());
        int owner = req.getIntValue("user_id");
        ArrayList<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (!canSee(userId, post)) {
                continue;
            }
            boolean in;
            if (server == 105) {
                in = post.userId == owner;
            } else if (hidden.contains(post.userId)) {
                in = false;
            } else if (server == 101) {
                in = post.permission == PERMISSION_PUBLIC;
            } else if (server == 102) {
                in = post.userId == userId || directory.areContacts(userId, post.userId);
            } else {
                in = isFollowing(userId, post.userId);
            }
            if (in) {
                list.add(post);
            }
        }
        list = reversed(list);
        JSONArray messages = new JSONArray();
        for (Post post : page(list, req, server == 105 ? null : "message_id", true)) {
            messages.add(postJson(userId, post, users));
        }
        return json("messages", messages, "count", list.size());
    }

    private JSONObject report(int userId, JSONObject req) throws MomentException {
        Post post = posts.get(req.getString("message_id"));
        if (post == null || post.deleted) {
            throw new MomentException(DATA_NOT_FOUND);
        }
        Report report = new Report();
        report.userId = userId;
        report.messageId = post.id;
        report.contentType = req.getIntValue("content_type");
        report.type = req.getIntValue("type");
        if (report.contentType != 0 || report.type < 0 || report.type > 5) {
            throw new MomentException(PARAMS_ERROR);
        }
        reports.add(report);
        return json();
    }

    private JSONObject like(int userId, boolean create, JSONObject req, List<Integer> receivers) throws MomentException {
        Post post = visiblePost(userId, req.getString("message_id"));
        Like like = findLike(post, userId);
        if (create) {
            if (like != null) {
                throw new MomentException(DATA_EXIST);
            }
            like = new Like();
            like.id = nextId();
            like.userId = userId;
            post.likes.add(like);
            addNotify(NOTIFY_LIKE, userId, post.userId, post, null, null, null, receivers);
        } else {
            if (like == null) {
                throw new MomentException(LIKE_NOT_FOUND);
            }
            post.likes.remove(like);
        }
        return json();
    }

    private JSONObject likes(int userId, JSONObject req, Set<Integer> users) throws MomentException {
        Post post = visiblePost(userId, req.getString("message_id"));
        JSONArray likes = new JSONArray();
        for (Like like : page(reversed(post.likes), req, null, true)) {
            likes.add(fatureJson(userId, like.id, like.userId, users));
        }
        return json("message_likes", likes, "count", post.likes.size());
    }

    private Comment liveComment(int userId, String commentId) throws MomentException {
        Comment comment = commentId == null ? null : comments.get(commentId);
        if (comment == null || comment.deleted || !canSee(userId, comment.post)) {
            throw new MomentException(DATA_NOT_FOUND);
        }
        return comment;
    }

    private JSONObject createComment(int userId, JSONObject req, List<Integer> receivers) throws MomentException {
        Post post = visiblePost(userId, req.getString("message_id"));
        String contents = req.getString("contents");
        if (isEmpty(contents)) {
            throw new MomentException(PARAMS_ERROR);
        }
        Comment comment = new Comment();
        comment.id = nextId();
        comment.post = post;
        comment.userId = userId;
        comment.contents = contents;
        comment.createdAt = now();
        post.comments.add(comment);
        comments.put(comment.id, comment);
        addNotify(NOTIFY_COMMENT, userId, post.userId, post, comment, null, contents, receivers);
        return json("id", comment.id);
    }

    private JSONObject comments(int userId, JSONObject req, Set<Integer> users) throws MomentException {
        Post post = visiblePost(userId, req.getString("message_id"));
        ArrayList<Comment> live = reversed(liveComments(post));
        JSONArray list = new JSONArray();
        for (Comment comment : page(live, req, "message_comment_id", true)) {
            list.add(commentJson(comment, users));
        }
        return json("message_comments", list, "count", live.size());
    }

    private JSONObject deleteComment(int userId, JSONObject req) throws MomentException {
        Comment comment = comments.get(req.getString("comment_id"));
        String messageId = req.getString("message_id");
        if (comment == null || comment.deleted || comment.post.deleted || !isEmpty(messageId) && !messageId.equals(comment.post.id)) {
            throw new MomentException(DATA_NOT_FOUND);
        }
        if (comment.userId != userId && comment.post.userId != userId) {
            throw new MomentException(NO_PERMISSION);
        }
        comment.deleted = true;
        return json();
    }

    private JSONObject createReply(int userId, JSONObject req, List<Integer> receivers) throws MomentException {
        Comment comment = liveComment(userId, req.getString("message_comment_id"));
        String repliedId = req.getString("comment_id");
        String contents = req.getString("contents");
        Reply replied = null;
        if (!isEmpty(repliedId)) {
            replied = replies.get(repliedId);
            if (replied == null || replied.deleted || replied.comment != comment) {
                throw new MomentException(DATA_NOT_FOUND);
            }
        }
        if (isEmpty(contents)) {
            throw new MomentException(PARAMS_ERROR);
        }
        Reply reply = new Reply();
        reply.id = nextId();
        reply.comment = comment;
        reply.userId = userId;
        reply.contents = contents;
        reply.createdAt = now();
        reply.toId = replied == null ? comment.id : replied.id;
        reply.toUserId = replied == null ? comment.userId : replied.userId;
        comment.replies.add(reply);
        replies.put(reply.id, reply);
        addNotify(NOTIFY_REPLY, userId, reply.toUserId, comment.post, comment, reply, contents, receivers);
        return json("id", reply.id);
    }

    private JSONObject replies(int userId, JSONObject req, Set<Integer> users) throws MomentException {
        Comment comment = liveComment(userId, req.getString("message_comment_id"));
        ArrayList<Reply> live = liveReplies(comment);
        JSONArray list = new JSONArray();
        for (Reply reply : page(live, req, "comment_comment_id", false)) {
            list.add(replyJson(reply, users));
        }
        return json("comment_comment", list, "count", live.size());
    }

    private JSONObject deleteReply(int userId, JSONObject req) throws MomentException {
        Reply reply = replies.get(req.getString("comment_id"));
        if (reply == null || reply.deleted || reply.comment.deleted || reply.comment.post.deleted) {
            throw new MomentException(DATA_NOT_FOUND);
        }
        if (reply.userId != userId && reply.comment.post.userId != userId) {
            throw new MomentException(NO_PERMISSION);
        }
        reply.deleted = true;
        return json();
    }

    private JSONObject notifies(int userId, JSONObject req, Set<Integer> users) {
        ArrayList<Notify> list = new ArrayList<>();
        for (int i = notifies.size() - 1; i >= 0; i--) {
            if (notifies.get(i).toUserId == userId) {
                list.add(notifies.get(i));
            }
        }
        int time = now();
        JSONArray items = new JSONArray();
        for (Notify notify : page(list, req, "id", true)) {
            Post post = notify.post;
            boolean linkDeleted = post != null && (post.deleted || notify.comment != null && notify.comment.deleted
                    || notify.reply != null && notify.reply.deleted);
            users.add(notify.fromUserId);
            users.add(notify.toUserId);
            items.add(json("id", notify.id, "type", notify.type, "contents", notify.contents,
                    "from_user_id", notify.fromUserId, "to_user_id", notify.toUserId, "created_at", notify.createdAt,
                    "reade", false, "time_now", time, "link_id", post == null ? null : post.id,
                    "file", post == null || post.files.isEmpty() ? null : post.files.getString(0),
                    "file_type", post == null ? 0 : post.fileType, "link_deleted", linkDeleted));
        }
        return json("message_notify", items, "count", list.size());
    }

    private JSONObject follow(int userId, boolean create, JSONObject req, List<Integer> receivers) throws MomentException {
        int target = req.getIntValue(create ? "user_id" : "follow_user_id");
        if (target <= 0 || target == userId) {
            throw new MomentException(PARAMS_ERROR);
        }
        Follow found = null;
        for (Follow follow : follows) {
            if (follow.userId == userId && follow.followUserId == target) {
                found = follow;
            }
        }
        if (create) {
            if (found != null) {
                throw new MomentException(DATA_EXIST);
            }
            Follow follow = new Follow();
            follow.id = nextId();
            follow.userId = userId;
            follow.followUserId = target;
            follows.add(follow);
            addNotify(NOTIFY_FOLLOW, userId, target, null, null, null, null, receivers);
        } else {
            if (found == null) {
                throw new MomentException(DATA_NOT_FOUND);
            }
            follows.remove(found);
        }
        return json();
    }

    private JSONObject follows(int userId, boolean ofUser, JSONObject req, Set<Integer> users) {
        int owner = req.getIntValue("user_id");
        if (owner <= 0) {
            owner = userId;
        }
        ArrayList<Follow> list = new ArrayList<>();
        for (int i = follows.size() - 1; i >= 0; i--) {
            Follow follow = follows.get(i);
            if ((ofUser ? follow.userId : follow.followUserId) == owner) {
                list.add(follow);
            }
        }
        JSONArray items = new JSONArray();
        for (Follow follow : page(list, req, "id", true)) {
            items.add(fatureJson(userId, follow.id, ofUser ? follow.followUserId : follow.userId, users));
        }
        return json(ofUser ? "user_follows" : "user_fans", items, "count", list.size());
    }

    private JSONObject circleInfo(int userId, JSONObject req) throws MomentException {
        int owner = req.getIntValue("user_id");
        if (owner <= 0) {
            throw new MomentException(PARAMS_ERROR);
        }
        int followCount = 0;
        int fansCount = 0;
        for (Follow follow : follows) {
            if (follow.userId == owner) {
                followCount++;
            }
            if (follow.followUserId == owner) {
                fansCount++;
            }
        }
        int likeCount = 0;
        for (Post post : posts.values()) {
            if (post.userId == owner && !post.deleted) {
                likeCount += post.likes.size();
            }
        }
        return json("user_circle_info", json("follow_count", followCount, "fans_count", fansCount, "like_count", likeCount,
                "followed", isFollowing(userId, owner), "is_blacked", shielded.getOrDefault(userId, Collections.emptySet()).contains(owner),
                "group_id", 0));
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // params as GooglePlacesService builds them: "location=lat,lng[&language=xx][&query='text']" or "pagetoken=...&language=..."
    private JSONObject searchPlaces(int server, JSONObject req) throws MomentException {
        String params = req.getString("params");
        if (params == null) {
            throw new MomentException(PARAMS_ERROR);
        }
        HashMap<String, String> args = new HashMap<>();
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                args.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        PlaceQuery query;
        if (args.containsKey("pagetoken")) {
            query = placeTokens.get(args.get("pagetoken"));
            if (query == null) {
                throw new MomentException(PARAMS_ERROR);
            }
        } else {
            String[] location = args.getOrDefault("location", "").split(",");
            if (location.length != 2) {
                throw new MomentException(PARAMS_ERROR);
            }
            query = new PlaceQuery();
            query.latitude = Double.parseDouble(location[0].trim());
            query.longitude = Double.parseDouble(location[1].trim());
            String text = server == 702 ? args.get("query") : null;
            if (text != null) {
                if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
                    text = text.substring(1, text.length() - 1);
                }
                try {
                    query.text = URLDecoder.decode(text, "UTF-8").toLowerCase();
                } catch (UnsupportedEncodingException e) {
                    throw new MomentException(PARAMS_ERROR);
                }
            }
        }
        ArrayList<Place> found = new ArrayList<>();
        for (Place place : places) {
            if (query.text == null || place.name != null && place.name.toLowerCase().contains(query.text)) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(distance(query.latitude, query.longitude, a.latitude, a.longitude),
                distance(query.latitude, query.longitude, b.latitude, b.longitude)));
        JSONArray results = new JSONArray();
        for (Place place : found.subList(Math.min(query.offset, found.size()), Math.min(query.offset + PLACES_PAGE_SIZE, found.size()))) {
            results.add(json("place_id", place.id, "name", place.name, "vicinity", place.address, "formatted_address", place.address,
                    "geometry", json("location", json("lat", place.latitude, "lng", place.longitude))));
        }
        JSONObject google = json("status", results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
        if (query.offset + PLACES_PAGE_SIZE < found.size()) {
            PlaceQuery next = new PlaceQuery();
            next.latitude = query.latitude;
            next.longitude = query.longitude;
            next.text = query.text;
            next.offset = query.offset + PLACES_PAGE_SIZE;
            String token = "page" + nextId();
            placeTokens.put(token, next);
            google.put("next_page_token", token);
        }
        return json("map_data", google.toJSONString().getBytes(StandardCharsets.UTF_8), "language", args.getOrDefault("language", ""));
    }
}
