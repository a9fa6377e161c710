/*
 * Builds a user's display name: the formatted first and last name, otherwise "+" and the phone; a
 * null user gives "".
 */
package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class UserObject {

    public static String getUserName(TLRPC.User user) {
        if (user == null) {
            return "";
        }
        String name = ContactsController.formatName(user.first_name, user.last_name);
        return name.length() != 0 || user.phone == null || user.phone.length() == 0 ? name : "+" + user.phone;
    }
}
