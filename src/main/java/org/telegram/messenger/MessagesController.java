package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseIntArray;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.discover.api.PermissionType;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MessagesController {

    /**
     * Sized with load factor 1 and concurrency level 2.
     */
    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.TL_userFull> fullUsers = new ConcurrentHashMap<>(10, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>(100, 1.0f, 2);
    /**
     * Maps a user id to the token of its pending full-user request, so the request can be
     * cancelled.
     */
    private final ConcurrentHashMap<Integer, Integer> loadingFullUsers = new ConcurrentHashMap<>();
    public SparseIntArray blockedUsers = new SparseIntArray();

    public static final int UPDATE_MASK_NAME = 1;
    public static final int UPDATE_MASK_AVATAR = 2;
    public static final int UPDATE_MASK_STATUS = 4;
    public static final int UPDATE_MASK_CHAT_AVATAR = 8;
    public static final int UPDATE_MASK_PHONE = 1024;

    /** The account's Discover settings: the feed on or off, its Recommend, Friends and Follow tabs, the default visibility of a new moment. */
    public boolean discoverEnable;
    public boolean discoverRecommentEnable;
    public boolean discoverFollowEnable;
    public boolean discoverFriendEnable;
    public int discoverPublishPermissionType;

    private final int currentAccount;
    /**
     * One instance per account index. num must lie in 0..MAX_ACCOUNT_COUNT-1, or the array access
     * throws.
     */
    private static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    public static MessagesController getInstance(int num) {
        // Read once without the lock, then again under it, so two threads cannot each create an
        // instance for the same index.
        MessagesController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesController(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesController(int num) {
        currentAccount = num;
        SharedPreferences preferences = getMainSettings();
        // Defaults when nothing is stored: all tabs on, and new moments visible to friends.
        discoverEnable = preferences.getBoolean("discoverEnable", true);
        discoverRecommentEnable = preferences.getBoolean("discoverRecommentEnable", true);
        discoverFollowEnable = preferences.getBoolean("discoverFollowEnable", true);
        discoverFriendEnable = preferences.getBoolean("discoverFriendEnable", true);
        discoverPublishPermissionType = preferences.getInt("discoverPublishPermissionType", PermissionType.MESSAGE_TYPE_VISIBLE_TO_FRIENDS.val);
    }

    private SharedPreferences getMainSettings() {
        // Account 0 uses "mainconfig" and account n uses "mainconfig" + n. The keys here must
        // match those in saveDiscoverSettings.
        return ApplicationLoader.applicationContext.getSharedPreferences(currentAccount == 0 ? "mainconfig" : "mainconfig" + currentAccount, Context.MODE_PRIVATE);
    }

    private void saveDiscoverSettings() {
        // Writes all five values on every change, and commit writes synchronously on the calling
        // thread.
        getMainSettings().edit()
                .putBoolean("discoverEnable", discoverEnable)
                .putBoolean("discoverRecommentEnable", discoverRecommentEnable)
                .putBoolean("discoverFollowEnable", discoverFollowEnable)
                .putBoolean("discoverFriendEnable", discoverFriendEnable)
                .putInt("discoverPublishPermissionType", discoverPublishPermissionType)
                .commit();
    }

    public void toggleDiscoverEnable() {
        discoverEnable = !discoverEnable;
        saveDiscoverSettings();
    }

    public void toggleDiscoverRecommentEnable() {
        discoverRecommentEnable = !discoverRecommentEnable;
        saveDiscoverSettings();
    }

    public void toggleDiscoverFollowEnable() {
        discoverFollowEnable = !discoverFollowEnable;
        saveDiscoverSettings();
    }

    public void toggleDiscoverFriendEnable() {
        discoverFriendEnable = !discoverFriendEnable;
        saveDiscoverSettings();
    }

    public void setDiscoverPublishPermissionType(PermissionType type) {
        // Stores the enum's int val, the form the constructor reads back.
        discoverPublishPermissionType = type.val;
        saveDiscoverSettings();
    }

    public TLRPC.User getUser(Integer id) {
        return users.get(id);
    }

    public TLRPC.Chat getChat(Integer id) {
        return chats.get(id);
    }

    /** The line a friend request shows for the way its sender found the user; the default way shows none. */
    public static String getWayText(TLRPC.ContactApplyMethod way) {
        // Returns an empty string for every way, including null.
        return "";
    }

    /** How the user found whom they ask to be a contact: 5 is from Discover. */
    public static TLRPC.ContactApplyMethod getWay(int wayIndex, int wayChatId) {
        // Any other index, 0 included, gives the default method.
        if (wayIndex == 5) {
            return new TLRPC.TL_contactApplyDiscoveyNotifyMethod();
        }
        return new TLRPC.TL_contactApplyDefaultMethod();
    }

    /** The service accounts that answer users' questions. */
    public static boolean isSupportUser(TLRPC.User user) {
        return user != null && (user.id == 777000 || user.id == 333000 || user.id == 42777);
    }

    /** Secret chats are not part of this program. */
    public TLRPC.EncryptedChat getEncryptedChat(Integer id) {
        // Always null.
        return null;
    }

    public boolean checkCanOpenChat(Bundle bundle, BaseFragment fragment) {
        // Passes when the bundle names no user (id 0) or a user already in the cache. A null
        // bundle or fragment fails.
        return bundle != null && fragment != null && (bundle.getInt("user_id", 0) == 0 || getUser(bundle.getInt("user_id", 0)) != null);
    }

    public void unblockUser(final int uid) {
        TLRPC.TL_contacts_unblock req = new TLRPC.TL_contacts_unblock();
        // Resolved from the cache. An unknown uid sends TL_inputUserEmpty.
        req.id = getInputUser(uid);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                // blockedUsers is a SparseIntArray with no locking. Every change to it here is
                // made on the UI thread.
                AndroidUtilities.runOnUIThread(() -> {
                    blockedUsers.delete(uid);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.blockedUsersDidLoad);
                });
            }
        });
    }

    public void cancelLoadFullUser(int uid) {
        // Null when nothing is loading for that user or the request already finished.
        Integer token = loadingFullUsers.remove(uid);
        if (token != null) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(token, true);
        }
    }

    /** The reason a user is restricted, or null when there is none. */
    public static String getRestrictionReason(String reason) {
        // Both null and "" come back as null.
        return reason == null || reason.length() == 0 ? null : reason;
    }

    public TLRPC.TL_userFull getUserFull(int uid) {
        return fullUsers.get(uid);
    }

    public TLRPC.InputUser getInputUser(TLRPC.User user) {
        if (user == null) {
            return new TLRPC.TL_inputUserEmpty();
        }
        // The own account goes as inputUserSelf, with no id or access hash.
        if (user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            return new TLRPC.TL_inputUserSelf();
        }
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user.id;
        inputUser.access_hash = user.access_hash;
        return inputUser;
    }

    public TLRPC.InputUser getInputUser(int user_id) {
        return getInputUser(getUser(user_id));
    }

    public TLRPC.InputPeer getInputPeer(int id) {
        TLRPC.InputPeer inputPeer;
        TLRPC.User user = getUser(id);
        if (user == null) {
            return new TLRPC.TL_inputPeerEmpty();
        }
        inputPeer = new TLRPC.TL_inputPeerUser();
        inputPeer.user_id = id;
        inputPeer.access_hash = user.access_hash;
        return inputPeer;
    }

    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        // Replaces any cached entry. The own user is also written to the account config.
        users.put(user.id, user);
        if (user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            UserConfig.getInstance(currentAccount).setCurrentUser(user);
            UserConfig.getInstance(currentAccount).saveConfig(true);
        }
        return true;
    }

    public void putUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
        if (users == null || users.isEmpty()) {
            return;
        }
        for (TLRPC.User user : users) {
            putUser(user, fromCache);
        }
        // Only users that did not come from the cache are written back to storage.
        if (!fromCache) {
            MessagesStorage.getInstance(currentAccount).putUsers(users);
        }
    }

    public void loadFullUser(final TLRPC.User user, final int classGuid, boolean force) {
        if (user == null) {
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = getInputUser(user);
        // Keyed by user id. A second call for the same user overwrites the first token, so
        // cancelLoadFullUser can then reach only the latest request.
        loadingFullUsers.put(user.id, ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // Cleared before the error check, so a failed request also frees the entry.
            loadingFullUsers.remove(user.id);
            if (error == null) {
                final TLRPC.TL_userFull userFull = (TLRPC.TL_userFull) response;
                putUser(userFull.user, false);
                fullUsers.put(user.id, userFull);
                AndroidUtilities.runOnUIThread(() -> {
                    // Changes the block list, and posts blockedUsersDidLoad, only when the
                    // server's flag disagrees with local membership.
                    if (userFull.blocked != blockedUsers.indexOfKey(user.id) >= 0) {
                        if (userFull.blocked) {
                            blockedUsers.put(user.id, 1);
                        } else {
                            blockedUsers.delete(user.id);
                        }
                        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.blockedUsersDidLoad);
                    }
                    // Always posted with the user id, the full info and classGuid, so each
                    // listener can pick out its own request by classGuid.
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.userInfoDidLoad, user.id, userFull, classGuid);
                });
            }
        }));
    }

    public void processUpdates(final TLRPC.Updates updates, boolean fromQueue) {
        // Users are stored before the updates are handled, so the handlers can already look them
        // up.
        putUsers(updates.users, false);
        for (TLRPC.Update update : updates.updates) {
            if (update instanceof TLRPC.TL_updateContactRequest) {
                TLRPC.TL_contactRequested request = ((TLRPC.TL_updateContactRequest) update).request;
                // Skips requests the user sent themself.
                if (request.from_id == UserConfig.getInstance(currentAccount).getClientUserId()) {
                    continue;
                }
                AndroidUtilities.runOnUIThread(() -> DataQuery.getInstance(currentAccount).putFriendNotice(request));
            } else if (update instanceof TLRPC.TL_updateContactRequestUnreadCount) {
                int count = ((TLRPC.TL_updateContactRequestUnreadCount) update).count;
                AndroidUtilities.runOnUIThread(() -> {
                    // Takes the server's count as it is, rather than adding to the local one.
                    UserConfig.getInstance(currentAccount).friendNoticesUnreadCount = count;
                    UserConfig.getInstance(currentAccount).saveConfig(false);
                });
            } else if (update instanceof TLRPC.TL_updateContactLink) {
                TLRPC.TL_updateContactLink link = (TLRPC.TL_updateContactLink) update;
                if (link.contact) {
                    TLRPC.TL_contact contact = new TLRPC.TL_contact();
                    contact.user_id = link.user_id;
                    contact.mutual = true;
                    // contactsDict changes on the calling thread. Only the notification moves to
                    // the UI thread.
                    ContactsController.getInstance(currentAccount).contactsDict.put(link.user_id, contact);
                } else {
                    ContactsController.getInstance(currentAccount).contactsDict.remove(link.user_id);
                }
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoad));
            } else if (update instanceof TLRPC.TL_moment_updateNotify) {
                AndroidUtilities.runOnUIThread(() -> {
                    UserConfig.getInstance(currentAccount).discoverNoticesUnreadCount++;
                    UserConfig.getInstance(currentAccount).saveConfig(false);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateUnredDiscoverNotices);
                });
            }
        }
    }

    public void performLogout(int type) {
        // The response is ignored. Local state is cleared right away, whatever the server answers.
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_auth_logOut(), (response, error) -> {
        });
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesStorage.getInstance(currentAccount).cleanup();
        users.clear();
        fullUsers.clear();
        chats.clear();
        blockedUsers.clear();
        // Pending requests are cancelled before the map is cleared, or their tokens would be lost.
        for (Integer token : loadingFullUsers.values()) {
            ConnectionsManager.getInstance(currentAccount).cancelRequest(token, true);
        }
        loadingFullUsers.clear();
        ContactsController.getInstance(currentAccount).contactsDict.clear();
        DataQuery.getInstance(currentAccount).getFriendNoticeSets().clear();
        DataQuery.getInstance(currentAccount).getFriendNoticeSetsById().clear();
        // Posted on the calling thread once everything above is cleared.
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.appDidLogout);
    }
}
