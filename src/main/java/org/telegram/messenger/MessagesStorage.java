/*
 * Keeps one SQLite database per account, holding cached users, Discover feed messages, pending
 * Discover comment requests, the unsent Discover moment and received friend requests. TL users are
 * stored as serialized bytes, Discover objects as fastjson text and friend request parts by class
 * name, and each is read back the matching way. Discover messages keep their insertion order
 * through an autoincrement column, which the paginated reads walk. Reading messages also loads
 * their authors from the users table into MessagesController before the JSON is parsed. Every call
 * does its work on the caller's thread.
 */
package org.telegram.messenger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.ValueFilter;

import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.Publish;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.RequestType;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The account's SQLite cache. */
public class MessagesStorage {

    private final SQLiteDatabase database;
    private final int currentAccount;

    private static final MessagesStorage[] Instance = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    public static MessagesStorage getInstance(int num) {
        MessagesStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesStorage(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesStorage(int instance) {
        currentAccount = instance;
        File filesDir = ApplicationLoader.applicationContext.getFilesDir();
        // Account 0 uses the files directory itself; account n gets its own "account<n>" folder,
        // so accounts never share a database file.
        if (instance != 0) {
            filesDir = new File(filesDir, "account" + instance);
            filesDir.mkdirs();
        }
        // Tables and the index are created only when missing, so stored data survives restarts.
        database = SQLiteDatabase.openOrCreateDatabase(new File(filesDir, "cache4.db"), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)");
        // ord grows with every insert and is never reused, so it records the order in which
        // messages were stored.
        database.execSQL("CREATE TABLE IF NOT EXISTS discover_messages(ord INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT, type INTEGER, uid INTEGER, data TEXT)");
        database.execSQL("CREATE INDEX IF NOT EXISTS discover_messages_idx ON discover_messages(type, mid)");
        // Keyed by time: two requests with the same time replace each other.
        database.execSQL("CREATE TABLE IF NOT EXISTS discover_comment_requests(time INTEGER PRIMARY KEY, server INTEGER, body_class TEXT, body TEXT, request_type INTEGER)");
        database.execSQL("CREATE TABLE IF NOT EXISTS discover_publish(id INTEGER PRIMARY KEY, data TEXT)");
        database.execSQL("CREATE TABLE IF NOT EXISTS friend_notices(id INTEGER PRIMARY KEY, from_id INTEGER, comment TEXT, way TEXT, state TEXT)");
    }

    private static byte[] serialize(TLRPC.User user) {
        SerializedData data = new SerializedData();
        user.serializeToStream(data);
        byte[] bytes = data.toByteArray();
        data.cleanup();
        return bytes;
    }

    public void putUsers(ArrayList<TLRPC.User> users) {
        database.beginTransaction();
        try {
            for (TLRPC.User user : users) {
                ContentValues values = new ContentValues();
                values.put("uid", user.id);
                // The display name is stored lowercased beside the serialized blob.
                values.put("name", UserObject.getUserName(user).toLowerCase());
                values.put("data", serialize(user));
                // Replace on a uid conflict, so storing a user again overwrites the old row.
                database.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark endTransaction rolls every insert back; an exception in the loop
            // leaves no user of the batch stored.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public TLRPC.User getUser(final int user_id) {
        try (Cursor cursor = database.rawQuery("SELECT data FROM users WHERE uid = " + user_id, null)) {
            if (cursor.moveToFirst()) {
                SerializedData data = new SerializedData(cursor.getBlob(0));
                // The first int32 is the TL constructor, which picks the User subclass to
                // deserialize.
                TLRPC.User user = TLRPC.User.TLdeserialize(data, data.readInt32(false), false);
                data.cleanup();
                return user;
            }
        }
        return null;
    }

    /** Keeps a received friend request (its way and state by their TL class). */
    public void setFriendNotices(TLRPC.TL_contactRequested request) {
        ContentValues values = new ContentValues();
        values.put("id", request.id);
        values.put("from_id", request.from_id);
        values.put("comment", request.comment);
        // Stored as class names; getFriendNotices recreates them with their no-argument
        // constructors, so a renamed TL class leaves older rows to be skipped.
        values.put("way", request.way.getClass().getName());
        values.put("state", request.statu.getClass().getName());
        database.insertWithOnConflict("friend_notices", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFriendNotices(long noticeId) {
        database.delete("friend_notices", "id = " + noticeId, null);
    }

    public void clearFriendNotices() {
        database.delete("friend_notices", null, null);
    }

    /** The kept friend requests, the newest first. */
    public ArrayList<TLRPC.TL_contactRequested> getFriendNotices() {
        ArrayList<TLRPC.TL_contactRequested> requests = new ArrayList<>();
        // Newest first by id.
        try (Cursor cursor = database.rawQuery("SELECT id, from_id, comment, way, state FROM friend_notices ORDER BY id DESC", null)) {
            while (cursor.moveToNext()) {
                TLRPC.TL_contactRequested request = new TLRPC.TL_contactRequested();
                request.id = cursor.getLong(0);
                request.from_id = cursor.getInt(1);
                request.comment = cursor.getString(2);
                try {
                    request.way = (TLRPC.ContactApplyMethod) Class.forName(cursor.getString(3)).newInstance();
                    request.statu = (TLRPC.ContactReqState) Class.forName(cursor.getString(4)).newInstance();
                } catch (Exception e) {
                    FileLog.e(e);
                    // A row whose way or state class cannot be created is skipped rather than
                    // returned half-filled.
                    continue;
                }
                requests.add(request);
            }
        }
        return requests;
    }

    /**
     * Empties every table but keeps the schema.
     */
    public void cleanup() {
        database.delete("users", null, null);
        database.delete("discover_messages", null, null);
        database.delete("discover_comment_requests", null, null);
        database.delete("discover_publish", null, null);
        clearFriendNotices();
    }

    public void putDiscoverMessages(List<MessageModel> messages, DiscoverType type, boolean replace) {
        database.beginTransaction();
        try {
            if (replace) {
                // Replace drops all stored messages of this type first, inside the same
                // transaction, so a failure restores the old set.
                clearDiscoverMessage(type);
            }
            for (MessageModel message : messages) {
                // Deleting the old row before inserting moves a message seen again to the end of
                // the order with a fresh ord, instead of keeping two copies.
                database.delete("discover_messages", "type = " + type.key + " AND mid = ?", new String[]{message.getId()});
                ContentValues values = new ContentValues();
                values.put("mid", message.getId());
                values.put("type", type.key);
                values.put("uid", message.getUser() != null ? message.getUser().id : 0);
                // Users are written as their id only; the author comes back through the uid column
                // and the users table.
                values.put("data", JSON.toJSONString(message, (ValueFilter) (object, name, value) -> value instanceof TLRPC.User ? ((TLRPC.User) value).id : value));
                database.insert("discover_messages", null, values);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public void putDiscoverMessagesAndReplace(int limit, List<MessageModel> messages, DiscoverType type) {
        // Keeps only the first limit messages: 30 messages with limit 20 store 20, and a limit
        // above the size stores all of them.
        putDiscoverMessages(messages.subList(0, Math.min(limit, messages.size())), type, true);
    }

    public void clearDiscoverMessage(DiscoverType type) {
        database.delete("discover_messages", "type = " + type.key, null);
    }

    public void removeDiscoverMessage(String messageId) {
        database.delete("discover_messages", "mid = ?", new String[]{messageId});
    }

    private List<MessageModel> readDiscoverMessages(String where, String[] args, int limit, int offset) {
        ArrayList<MessageModel> messages = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<TLRPC.User> users = new ArrayList<>();
        // SQLite treats LIMIT -1 as no limit, which getDiscoverMessages relies on to read every
        // row.
        try (Cursor cursor = database.rawQuery("SELECT data, uid FROM discover_messages WHERE " + where + " ORDER BY ord LIMIT " + limit + " OFFSET " + offset, args)) {
            while (cursor.moveToNext()) {
                data.add(cursor.getString(0));
                // One users lookup per row; a message whose author is not cached still comes back,
                // but no user is put for it.
                TLRPC.User user = getUser(cursor.getInt(1));
                if (user != null) {
                    users.add(user);
                }
            }
        }
        // Authors are handed to MessagesController before any JSON is parsed.
        MessagesController.getInstance(currentAccount).putUsers(users, true);
        for (String json : data) {
            messages.add(JSON.parseObject(json, MessageModel.class));
        }
        return messages;
    }

    public List<MessageModel> getDiscoverMessages(DiscoverType type) {
        return readDiscoverMessages("type = " + type.key, null, -1, 0);
    }

    public List<MessageModel> getDiscoverMessagesPagination(int size, String messageId, DiscoverType type) {
        if (messageId == null || messageId.length() == 0) {
            return readDiscoverMessages("type = " + type.key, null, size, 0);
        }
        // Returns the rows stored after the given message: the subquery finds its ord, and if that
        // message is not stored the subquery is NULL and the list is empty.
        return readDiscoverMessages("type = " + type.key + " AND ord > (SELECT ord FROM discover_messages WHERE type = " + type.key + " AND mid = ?)", new String[]{messageId}, size, 0);
    }

    public List<MessageModel> getDiscoverMessagesPagination2(int size, int page, int userId, DiscoverType type) {
        // page counts from 1; pages 0 and 1 both start at offset 0, and page 3 of size 20 skips 40
        // rows.
        return readDiscoverMessages("type = " + type.key + " AND uid = " + userId, null, size, Math.max(page - 1, 0) * size);
    }

    public int getDiscoverMessageCount(DiscoverType type) {
        return (int) DatabaseUtils.queryNumEntries(database, "discover_messages", "type = " + type.key);
    }

    public int getDiscoverMessageCount(DiscoverType type, int userId) {
        return (int) DatabaseUtils.queryNumEntries(database, "discover_messages", "type = " + type.key + " AND uid = " + userId);
    }

    public void pushDiscoverCommentRequest(RequestModel request) {
        ContentValues values = new ContentValues();
        values.put("time", request.getTime());
        values.put("server", request.getServer().val);
        // The body's class name is kept so getDiscoverCommentRequests can parse the JSON back into
        // the same model class.
        values.put("body_class", request.getBody().getClass().getName());
        values.put("body", JSON.toJSONString(request.getBody()));
        // Stored as the enum ordinal, so reordering RequestType changes what the stored rows mean.
        values.put("request_type", request.getRequestType().ordinal());
        database.insertWithOnConflict("discover_comment_requests", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public List<RequestModel> getDiscoverCommentRequests() {
        ArrayList<RequestModel> requests = new ArrayList<>();
        // Oldest first, in the order they were queued.
        try (Cursor cursor = database.rawQuery("SELECT time, server, body_class, body, request_type FROM discover_comment_requests ORDER BY time", null)) {
            while (cursor.moveToNext()) {
                try {
                    RequestModel request = new RequestModel();
                    request.setTime(cursor.getLong(0));
                    request.setServer(MomentServer.getServer(cursor.getInt(1)));
                    request.setBody((BaseModel) JSON.parseObject(cursor.getString(3), Class.forName(cursor.getString(2))));
                    request.setRequestType(RequestType.values()[cursor.getInt(4)]);
                    requests.add(request);
                } catch (ClassNotFoundException e) {
                    FileLog.e(e);
                }
            }
        }
        return requests;
    }

    public void removeDiscoverCommentRequest(long time) {
        database.delete("discover_comment_requests", "time = " + time, null);
    }

    /** The moment that has not reached the cloud yet, or null; one stored while it was going out was cut off with the app and is failed now. */
    public Publish getDiscoverPublish() {
        // Only the newest row by id is read.
        try (Cursor cursor = database.rawQuery("SELECT data FROM discover_publish ORDER BY id DESC LIMIT 1", null)) {
            if (cursor.moveToFirst()) {
                Publish publish = JSON.parseObject(cursor.getString(0), Publish.class);
                // The failed state is set on the returned object only; the stored row keeps its
                // JSON.
                publish.setPublishState(Publish.PublishState.PUBLISH_FAILED);
                return publish;
            }
        }
        return null;
    }

    public void putDiscoverPublish(Publish publish) {
        ContentValues values = new ContentValues();
        values.put("id", publish.getId());
        values.put("data", JSON.toJSONString(publish));
        // Replace on id, so saving the same moment again updates its row.
        database.insertWithOnConflict("discover_publish", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeDiscoverPublish(long id) {
        database.delete("discover_publish", "id = " + id, null);
    }
}
