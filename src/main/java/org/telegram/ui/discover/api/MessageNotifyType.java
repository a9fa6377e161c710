/*
 * Kinds of discover notification, each carrying an integer code from 0 to 5 in val. No lookup from
 * a code back to a constant is defined here.
 */
package org.telegram.ui.discover.api;

public enum MessageNotifyType {
    /**
     * 发现页消息
     */
    MESSAGE_NOTIFY_TYPE_MESSAGE(0),
    /**
     * 朋友圈评论
     */
    MESSAGE_NOTIFY_TYPE_MESSAGE_COMMENT(1),
    /**
     * 朋友圈回复
     */
    MESSAGE_NOTIFY_TYPE_COMMENT_COMMENT(2),
    /**
     * 朋友圈点赞
     */
    MESSAGE_NOTIFY_TYPE_MESSAGE_LIKE(3),
    /**
     * 用户关注
     */
    MESSAGE_NOTIFY_TYPE_USER_FOLLOW(4),

    MESSAGE_NOTIFY_TYPE_SYNC_UNREAD_NUMBER(5);

    MessageNotifyType(int val) {
        this.val = val;
    }
    public int val;
}
