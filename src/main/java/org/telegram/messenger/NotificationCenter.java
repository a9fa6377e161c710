/*
 * Per-account event bus: integer event ids, observers registered per id, and synchronous delivery
 * to each observer of that id when a notification is posted. getInstance lazily builds one center
 * per account index. addObserver and removeObserver edit the per-id lists, and
 * postNotificationName walks a copy of the list, passing the id, the account and the arguments.
 * Posting does not switch threads, so delegates run on the poster's thread.
 */
package org.telegram.messenger;

import android.util.SparseArray;

import java.util.ArrayList;

public class NotificationCenter {

    /**
     * Each constant below takes the next value in declaration order, so ids start at 1 and are
     * distinct; inserting a constant renumbers every one that follows it.
     */
    private static int totalEvents = 1;

    public static final int userInfoDidLoad = totalEvents++;
    public static final int contactsDidLoad = totalEvents++;
    public static final int appDidLogout = totalEvents++;
    public static final int didUpdateConnectionState = totalEvents++;
    public static final int updateDiscoverLike = totalEvents++;
    public static final int updateDiscoverRemove = totalEvents++;
    public static final int updateInterfaces = totalEvents++;
    public static final int chatInfoDidLoad = totalEvents++;
    public static final int updateUserCover = totalEvents++;
    public static final int updateUserInfoDetails = totalEvents++;
    public static final int fileDidLoad = totalEvents++;
    public static final int fileDidFailedLoad = totalEvents++;
    public static final int updateUnredDiscoverNotices = totalEvents++;
    public static final int closeProfile = totalEvents++;
    public static final int updateDiscoverSetting = totalEvents++;
    public static final int updateDiscoverActionSetting = totalEvents++;
    public static final int updateDiscoverPublish = totalEvents++;
    public static final int updateDiscoverStartPublish = totalEvents++;
    public static final int updateDiscoverNewMessage = totalEvents++;
    public static final int updateDiscoverSwitchPage = totalEvents++;
    public static final int updateRequestLocation = totalEvents++;
    public static final int updateLocationChange = totalEvents++;
    public static final int updateNewDiscoverNotices = totalEvents++;
    public static final int updateDiscoverFollow = totalEvents++;
    public static final int updateDiscoverComment = totalEvents++;
    public static final int updateDiscoverShield = totalEvents++;
    public static final int updateDiscoverConnectToInternet = totalEvents++;
    public static final int blockedUsersDidLoad = totalEvents++;
    public static final int botInfoDidLoad = totalEvents++;
    public static final int closeChats = totalEvents++;
    public static final int updateContactRequest = totalEvents++;
    public static final int updateContactRequestClear = totalEvents++;

    /**
     * Keyed by event id; a list may be left empty after removals, which posting treats as having
     * no observers.
     */
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    private final int currentAccount;
    private static final NotificationCenter[] Instance = new NotificationCenter[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * num indexes an array sized UserConfig.MAX_ACCOUNT_COUNT, so a value outside 0 to
     * MAX_ACCOUNT_COUNT-1 throws ArrayIndexOutOfBoundsException. The second read inside the lock
     * keeps two racing first calls from building two centers.
     */
    public static NotificationCenter getInstance(int num) {
        NotificationCenter localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationCenter(num);
                }
            }
        }
        return localInstance;
    }

    public NotificationCenter(int account) {
        currentAccount = account;
    }

    public void postNotificationName(int id, Object... args) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects == null || objects.isEmpty()) {
            return;
        }
        // Iterating a copy lets a delegate add or remove observers for this id while it is being
        // notified, without a ConcurrentModificationException; a delegate removed mid-loop still
        // gets this post.
        for (NotificationCenterDelegate delegate : new ArrayList<>(objects)) {
            delegate.didReceivedNotification(id, currentAccount, args);
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects == null) {
            observers.put(id, objects = new ArrayList<>());
        }
        // contains uses equals, so registering the same observer twice for one id leaves one entry
        // and one delivery per post.
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null) {
            // Removing an observer that is not in the list, or from an id never used, does
            // nothing.
            objects.remove(observer);
        }
    }
}
