package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

public class ChatObject {

    public static final int ACTION_INVITE = 3;

    /** Whether the current user may do the admin action in the chat: its creator may, an admin if his rights say so. */
    public static boolean canUserDoAdminAction(TLRPC.Chat chat, int action) {
        if (chat == null) {
            return false;
        }
        if (chat.creator) {
            return true;
        }
        if (chat.admin_rights != null && action == ACTION_INVITE) {
            return chat.admin_rights.invite_users;
        }
        return false;
    }
}
