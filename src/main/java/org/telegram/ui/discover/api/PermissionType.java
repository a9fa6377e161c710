/*
 * Visibility settings for a post, each with an integer code, plus lookups from code to constant
 * and from constant to localized name and description.
 */
package org.telegram.ui.discover.api;

import java.io.Serializable;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;

public enum PermissionType implements Serializable {

    MESSAGE_TYPE_VISIBLE_TO_FRIENDS(0), // 朋友可见
    MESSAGE_TYPE_PRIVATE(1),            // 仅自己可见
    MESSAGE_TYPE_PUBLIC(2);             // 公开

    PermissionType(int val) {
        this.val = val;
    }

    public int val;

    /**
     * Returns null for a code with no constant, for example 3.
     */
    public static PermissionType getPermissionType(int val) {
        for (PermissionType type : PermissionType.values()) {
            if (type.val == val) {
                return type;
            }
        }
        return null;
    }

    /**
     * Only PUBLIC and VISIBLE_TO_FRIENDS are tested. Every other value, including
     * MESSAGE_TYPE_PRIVATE and null, gets the private string.
     */
    public static String getPermissName(PermissionType type) {
        if (type == MESSAGE_TYPE_PUBLIC) {
            return LocaleController.getString("DiscoverPermissionPublic", R.string.DiscoverPermissionPublic);
        } else if (type == MESSAGE_TYPE_VISIBLE_TO_FRIENDS) {
            return LocaleController.getString("DiscoverPermissionFriends", R.string.DiscoverPermissionFriends);
        } else {
            return LocaleController.getString("DiscoverPermissionPrivate", R.string.DiscoverPermissionPrivate);
        }
    }


    /**
     * Branches the same way as getPermissName, so null also yields the private description.
     */
    public static String getPermissDesc(PermissionType type) {

        if (type == MESSAGE_TYPE_PUBLIC) {
            return LocaleController.getString("DiscoverPermissionPublicDesc", R.string.DiscoverPermissionPublicDesc);
        } else if (type == MESSAGE_TYPE_VISIBLE_TO_FRIENDS) {
            return LocaleController.getString("DiscoverPermissionFriendsDesc", R.string.DiscoverPermissionFriendsDesc);
        } else {
            return LocaleController.getString("DiscoverPermissionPrivateDesc", R.string.DiscoverPermissionPrivateDesc);
        }
    }


}
