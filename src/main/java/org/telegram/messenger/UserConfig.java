/*
 * Keeps one account's login state and a few counters in a per-account SharedPreferences file, with
 * one lazily created instance per account index. The fields are read from storage once, by the
 * first call that goes through loadConfig, and saveConfig writes them back. The current user is
 * stored as a Base64 string of its TL serialization. The methods that touch the current user hold
 * the sync lock, so the account's threads share one loaded state.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;

public class UserConfig {

    /**
     * Static, so all accounts share it, but only account 0's file stores and restores it.
     */
    public static int selectedAccount;
    public final static int MAX_ACCOUNT_COUNT = 3;

    private final Object sync = new Object();
    /**
     * Set at the end of loadConfig; until then, each locked accessor reads storage first.
     */
    private boolean configLoaded;
    private TLRPC.User currentUser;
    private final int currentAccount;
    public int clientUserId;
    public String inviteCode;
    public String QRCodeLink;
    public int botAppsHash;
    public int friendNoticesUnreadCount;
    public int discoverNoticesUnreadCount;

    private static final UserConfig[] Instance = new UserConfig[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second read under
     * the class lock stops two threads from creating two instances for one index. The index must
     * be below MAX_ACCOUNT_COUNT.
     */
    public static UserConfig getInstance(int num) {
        UserConfig localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (UserConfig.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new UserConfig(num);
                }
            }
        }
        return localInstance;
    }

    public UserConfig(int instance) {
        currentAccount = instance;
    }

    /**
     * Account 0 uses the file "userconfig" and the others append their index; for example, account
     * 2 reads "userconfig2".
     */
    private SharedPreferences getPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences(currentAccount == 0 ? "userconfig" : "userconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    public void saveConfig(boolean withFile) {
        synchronized (sync) {
            // Makes sure the stored user has been decoded before the code below decides whether to
            // write or remove the "user" key.
            loadConfig();
            SharedPreferences.Editor editor = getPreferences().edit();
            if (currentAccount == 0) {
                editor.putInt("selectedAccount", selectedAccount);
            }
            editor.putInt("clientUserId", clientUserId);
            editor.putString("inviteCode", inviteCode);
            editor.putString("QRCodeLink", QRCodeLink);
            editor.putInt("botAppsHash", botAppsHash);
            editor.putInt("friendNoticesUnreadCount", friendNoticesUnreadCount);
            editor.putInt("discoverNoticesUnreadCount", discoverNoticesUnreadCount);
            if (currentUser != null) {
                // When withFile is false, an existing "user" entry is left as it is; only a null
                // current user deletes it.
                if (withFile) {
                    SerializedData data = new SerializedData();
                    currentUser.serializeToStream(data);
                    editor.putString("user", Base64.encodeToString(data.toByteArray(), Base64.DEFAULT));
                    data.cleanup();
                }
            } else {
                editor.remove("user");
            }
            // commit writes synchronously, so the values are on disk when this method returns.
            editor.commit();
        }
    }

    public boolean isClientActivated() {
        synchronized (sync) {
            loadConfig();
            return currentUser != null;
        }
    }

    /**
     * Taken from the current user, not from the clientUserId field; returns 0 when no user is set.
     */
    public int getClientUserId() {
        synchronized (sync) {
            loadConfig();
            return currentUser != null ? currentUser.id : 0;
        }
    }

    public TLRPC.User getCurrentUser() {
        synchronized (sync) {
            loadConfig();
            return currentUser;
        }
    }

    /**
     * The user must be non-null because its id is read; nothing is persisted until saveConfig is
     * called.
     */
    public void setCurrentUser(TLRPC.User user) {
        synchronized (sync) {
            currentUser = user;
            clientUserId = user.id;
        }
    }

    /**
     * Callers hold sync. Missing keys give 0 or null.
     */
    private void loadConfig() {
        if (configLoaded) {
            return;
        }
        SharedPreferences preferences = getPreferences();
        if (currentAccount == 0) {
            selectedAccount = preferences.getInt("selectedAccount", 0);
        }
        clientUserId = preferences.getInt("clientUserId", 0);
        inviteCode = preferences.getString("inviteCode", null);
        QRCodeLink = preferences.getString("QRCodeLink", null);
        botAppsHash = preferences.getInt("botAppsHash", 0);
        friendNoticesUnreadCount = preferences.getInt("friendNoticesUnreadCount", 0);
        discoverNoticesUnreadCount = preferences.getInt("discoverNoticesUnreadCount", 0);
        String user = preferences.getString("user", null);
        if (user != null) {
            byte[] bytes = Base64.decode(user, Base64.DEFAULT);
            if (bytes != null) {
                SerializedData data = new SerializedData(bytes);
                // The first int read is the TL constructor word, which TLdeserialize uses to pick
                // the user type.
                currentUser = TLRPC.User.TLdeserialize(data, data.readInt32(false), false);
                data.cleanup();
            }
        }
        configLoaded = true;
    }

    /**
     * Storage is wiped first. The fields are then reset and written back by saveConfig(true),
     * which removes the "user" key because currentUser is now null.
     */
    public void clearConfig() {
        getPreferences().edit().clear().commit();
        synchronized (sync) {
            currentUser = null;
            clientUserId = 0;
            inviteCode = null;
            QRCodeLink = null;
            botAppsHash = 0;
            friendNoticesUnreadCount = 0;
            discoverNoticesUnreadCount = 0;
        }
        saveConfig(true);
    }
}
