package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashMap;

/** The account's cached lookups: the friend requests it received, by id, and the bots' info. */
public class DataQuery {

    private final ArrayList<Long> friendNoticeSets = new ArrayList<>();
    private final HashMap<Long, TLRPC.TL_contactRequested> friendNoticeSetsById = new HashMap<>();

    private final int currentAccount;
    private static final DataQuery[] Instance = new DataQuery[UserConfig.MAX_ACCOUNT_COUNT];

    public static DataQuery getInstance(int num) {
        DataQuery localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DataQuery.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DataQuery(num);
                }
            }
        }
        return localInstance;
    }

    public DataQuery(int num) {
        currentAccount = num;
        for (TLRPC.TL_contactRequested request : MessagesStorage.getInstance(num).getFriendNotices()) {
            friendNoticeSets.add(request.id);
            friendNoticeSetsById.put(request.id, request);
        }
    }

    /** The ids of the received friend requests the list shows, the newest first. */
    public ArrayList<Long> getFriendNoticeSets() {
        return friendNoticeSets;
    }

    public HashMap<Long, TLRPC.TL_contactRequested> getFriendNoticeSetsById() {
        return friendNoticeSetsById;
    }

    /** Keeps a received or changed request, here and in storage; a new one goes first in the list and, while it waits, counts as unread. */
    public void putFriendNotice(TLRPC.TL_contactRequested request) {
        boolean isNew = friendNoticeSetsById.put(request.id, request) == null;
        MessagesStorage.getInstance(currentAccount).setFriendNotices(request);
        if (isNew) {
            friendNoticeSets.add(0, request.id);
            if (request.statu instanceof TLRPC.TL_contactReqWaiting) {
                UserConfig.getInstance(currentAccount).friendNoticesUnreadCount++;
                UserConfig.getInstance(currentAccount).saveConfig(false);
            }
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateContactRequest, true, 0);
        } else {
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateContactRequestClear);
        }
    }

    /** A bot's app comes with its full user (LaunchActivity keeps it): tells who asked once it is there. */
    public void loadBotInfo(final int uid, boolean cache, final int classGuid) {
        TLRPC.BotAppDetails details = ApplicationLoader.sCacheBotsDetail.get(uid);
        if (details != null) {
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.botInfoDidLoad, details, classGuid));
        }
    }
}
