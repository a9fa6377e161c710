package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MessagesController {

    private final ConcurrentHashMap<Integer, TLRPC.User> users = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.TL_userFull> fullUsers = new ConcurrentHashMap<>(10, 1.0f, 2);
    private final ConcurrentHashMap<Integer, TLRPC.Chat> chats = new ConcurrentHashMap<>(100, 1.0f, 2);

    public static final int UPDATE_MASK_NAME = 1;
    public static final int UPDATE_MASK_AVATAR = 2;
    public static final int UPDATE_MASK_STATUS = 4;
    public static final int UPDATE_MASK_CHAT_AVATAR = 8;
    public static final int UPDATE_MASK_PHONE = 1024;

    private final int currentAccount;
    public int discoverPublishPermissionType;
    private static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    public static MessagesController getInstance(int num) {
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
    }

    public TLRPC.User getUser(Integer id) {
        return users.get(id);
    }

    public TLRPC.Chat getChat(Integer id) {
        return chats.get(id);
    }

    /** The line a friend request shows for the way its sender found the user; the default way shows none. */
    public static String getWayText(TLRPC.ContactApplyMethod way) {
        return "";
    }

    public TLRPC.TL_userFull getUserFull(int uid) {
        return fullUsers.get(uid);
    }

    public TLRPC.InputUser getInputUser(TLRPC.User user) {
        if (user == null) {
            return new TLRPC.TL_inputUserEmpty();
        }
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
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                final TLRPC.TL_userFull userFull = (TLRPC.TL_userFull) response;
                putUser(userFull.user, false);
                fullUsers.put(user.id, userFull);
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.userInfoDidLoad, user.id, userFull, classGuid));
            }
        });
    }

    public void processUpdates(final TLRPC.Updates updates, boolean fromQueue) {
        putUsers(updates.users, false);
    }

    public void performLogout(int type) {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_auth_logOut(), (response, error) -> {
        });
        UserConfig.getInstance(currentAccount).clearConfig();
        MessagesStorage.getInstance(currentAccount).cleanup();
        users.clear();
        fullUsers.clear();
        ContactsController.getInstance(currentAccount).contactsDict.clear();
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.appDidLogout);
    }
}
