package org.telegram.messenger;

/** The account's notifications; here only the Discover notices' unread count. */
public class NotificationsController {

    private final int currentAccount;
    private static final NotificationsController[] Instance = new NotificationsController[UserConfig.MAX_ACCOUNT_COUNT];

    public static NotificationsController getInstance(int num) {
        NotificationsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationsController(num);
                }
            }
        }
        return localInstance;
    }

    public NotificationsController(int instance) {
        currentAccount = instance;
    }

    /** The Discover notices have been seen: the count drops to zero and the bell's dot goes. */
    public void clearDiscoverMessageNotify() {
        UserConfig.getInstance(currentAccount).discoverNoticesUnreadCount = 0;
        UserConfig.getInstance(currentAccount).saveConfig(false);
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateUnredDiscoverNotices));
    }
}
