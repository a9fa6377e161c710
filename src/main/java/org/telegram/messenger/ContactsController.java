/*
 * Keeps one contacts cache per account. loadContacts asks the cloud for the contact list, hands
 * the users to MessagesController, rebuilds contactsDict keyed by user id and then posts
 * contactsDidLoad on the UI thread. formatName builds a display name from its two parts.
 */
package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.concurrent.ConcurrentHashMap;

public class ContactsController {

    /**
     * Keyed by contact user id and rebuilt whole after each successful load.
     */
    public ConcurrentHashMap<Integer, TLRPC.TL_contact> contactsDict = new ConcurrentHashMap<>(20, 1.0f, 2);

    private final int currentAccount;
    private static final ContactsController[] Instance = new ContactsController[UserConfig.MAX_ACCOUNT_COUNT];

    /**
     * One instance per account index, created lazily under the class lock; num must be below
     * UserConfig.MAX_ACCOUNT_COUNT or the array access throws.
     */
    public static ContactsController getInstance(int num) {
        ContactsController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (ContactsController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new ContactsController(num);
                }
            }
        }
        return localInstance;
    }

    public ContactsController(int instance) {
        currentAccount = instance;
    }

    public void loadContacts() {
        TLRPC.TL_contacts_getContacts req = new TLRPC.TL_contacts_getContacts();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            // On error nothing changes and no notification is posted.
            if (error == null) {
                TLRPC.TL_contacts_contacts res = (TLRPC.TL_contacts_contacts) response;
                MessagesController.getInstance(currentAccount).putUsers(res.users, false);
                // Cleared before refilling so contacts the server no longer lists drop out.
                contactsDict.clear();
                for (TLRPC.TL_contact contact : res.contacts) {
                    contactsDict.put(contact.user_id, contact);
                }
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.contactsDidLoad));
            }
        });
    }

    /**
     * Trims both parts and joins the non-empty ones with one space: (" Ann ", " Lee") gives "Ann
     * Lee", (null, "Lee") gives "Lee", and two blanks give "".
     */
    public static String formatName(String firstName, String lastName) {
        if (firstName != null) {
            firstName = firstName.trim();
        }
        if (lastName != null) {
            lastName = lastName.trim();
        }
        // Capacity covers both parts plus the separating space.
        StringBuilder result = new StringBuilder((firstName != null ? firstName.length() : 0) + (lastName != null ? lastName.length() : 0) + 1);
        if (firstName != null && firstName.length() > 0) {
            result.append(firstName);
        }
        if (lastName != null && lastName.length() > 0) {
            if (result.length() > 0) {
                result.append(" ");
            }
            result.append(lastName);
        }
        return result.toString();
    }
}
