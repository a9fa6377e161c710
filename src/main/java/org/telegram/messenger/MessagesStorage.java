package org.telegram.messenger;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.util.ArrayList;

/** The account's SQLite cache. */
public class MessagesStorage {

    private final SQLiteDatabase database;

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
        File filesDir = ApplicationLoader.applicationContext.getFilesDir();
        if (instance != 0) {
            filesDir = new File(filesDir, "account" + instance);
            filesDir.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(new File(filesDir, "cache4.db"), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)");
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
                values.put("name", UserObject.getUserName(user).toLowerCase());
                values.put("data", serialize(user));
                database.insertWithOnConflict("users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public TLRPC.User getUser(final int user_id) {
        try (Cursor cursor = database.rawQuery("SELECT data FROM users WHERE uid = " + user_id, null)) {
            if (cursor.moveToFirst()) {
                SerializedData data = new SerializedData(cursor.getBlob(0));
                TLRPC.User user = TLRPC.User.TLdeserialize(data, data.readInt32(false), false);
                data.cleanup();
                return user;
            }
        }
        return null;
    }

    public void cleanup() {
        database.delete("users", null, null);
    }
}
