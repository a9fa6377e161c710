package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

import java.util.HashMap;

/** The account's cached lookups: the friend requests it received, by id, and the bots' info. */
public class DataQuery {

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
    }

    public HashMap<Long, TLRPC.TL_contactRequested> getFriendNoticeSetsById() {
        return friendNoticeSetsById;
    }

    /** Keeps a received or changed request. */
    public void putFriendNotice(TLRPC.TL_contactRequested request) {
        friendNoticeSetsById.put(request.id, request);
    }

    /** A bot's app comes with its full user (LaunchActivity keeps it): tells who asked once it is there. */
    public void loadBotInfo(final int uid, boolean cache, final int classGuid) {
        TLRPC.BotAppDetails details = ApplicationLoader.sCacheBotsDetail.get(uid);
        if (details != null) {
            AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.botInfoDidLoad, details, classGuid));
        }
    }
}
