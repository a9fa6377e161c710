/*
 * Discover service endpoints, each carrying the integer code that DiscoverRequest sends as
 * parse_way. Codes are grouped by hundreds: 1xx for posts, 2xx for likes, 3xx for comments, 4xx
 * for replies to comments, 5xx for notifications and unread counts, 6xx for follows and users'
 * circle info, 7xx for map search and 8xx for circle settings.
 */
package org.telegram.ui.discover.api;

public enum MomentServer {
    /**
     * Marks an unset server. DiscoverRequest.sendRequest rejects any request that still carries
     * it.
     */
    UNSPECIFY(-1),
    NIL(0),

    /**
     * 创建朋友圈
     */
    SERVER_NAME_CREATE_MESSAGE(100),

    /**
     * 获取自己的朋友圈
     */
    SERVER_NAME_GET_MESSAGE_FIND(101),

    /**
     * 获取朋友朋友圈
     */
    SERVER_NAME_GET_MESSAGE_FRIENDS(102),

    /**
     * 获取本地朋友圈
     */
    SERVER_NAME_GET_MESSAGE_LOCATION(103),

    /**
     * 删除朋友圈
     */
    SERVER_NAME_DELETE_MESSAGE(104),

    /**
     * 获取其他人的朋友圈
     */
    SERVER_NAME_GET_MESSAGE_USER_FRIENDS(105),


    /**
     * 朋友圈详情
     */
    SERVER_NAME_GET_MESSAGE_INFO(106),

    /**
     * 通过标签查询朋友圈
     */
    SERVER_NAME_GET_MESSAGE_BY_TAG(107),


    /**
     * 获取朋友圈关注
     */
    SERVER_NAME_GET_MESSAGE_FOLLOW(108),


    /**
     * 投诉朋友圈
     */
    SERVER_NAME_REPORT_MESSAGE(110),


    /**
     * 创建朋友圈的点赞
     */
    SERVER_NAME_CREATE_MESSAGE_LIKE(201),

    /**
     * 获取朋友圈点赞
     */
    SERVER_NAME_GET_MESSAGE_LIKES(202),


    /**
     * 删除朋友圈点赞
     */
    SERVER_NAME_DELETE_MESSAGE_LIKE(203),


    /**
     * 创建朋友圈评论
     */
    SERVER_NAME_CREATE_MESSAGE_COMMENT(301),

    /**
     * 获取朋友圈评论
     */
    SERVER_NAME_GET_MESSAGE_COMMENTS(302),


    /**
     * 删除朋友圈评论
     */
    SERVER_NAME_DELETE_MESSAGE_COMMENT(303),

    /**
     * 创建朋友评论回复
     */
    SERVER_NAME_CREATE_COMMENT_COMMENT(401),

    /**
     * 获取朋友评论回复
     */
    SERVER_NAME_GET_COMMENT_COMMENTS(402),

    /**
     * 删除朋友评论回复
     */
    SERVER_NAME_DELETE_COMMENT_COMMENT(403),

    /**
     * 获取朋友圈信息通知
     */
    SERVER_NAME_GET_MESSAGE_NOTIFY(501),

    /**
     * 获取朋友圈未读数
     */
    SERVER_NAME_GET_MESSAGE_UNREAD_NUMBER(502),


    /**
     * 关注
     */
    SERVER_NAME_CREATE_USER_FOLLOW(601),

    /**
     * 取消关注
     */
    SERVER_NAME_DELETE_USER_FOLLOW(602),

    /**
     * 获取关注
     */
    SERVER_NAME_GET_USER_FOLLOWS(603),

    /**
     * 获取粉丝
     */
    SERVER_NAME_GET_USER_FANS(604),

    /**
     * 查询用户圈子信息
     */
    SERVER_NAME_GET_USER_CIRCLE_INFO(605),

    /**
     * 更新用户圈子信息
     */
    SERVER_NAME_UPDATE_USER_CIRCLE_INFO(606),

    /**
     * 屏蔽用户消息
     */
    SERVER_NAME_SHIELD_USER_MESSAGE(607),

    /**
     * 取消屏蔽用户消息
     */
    SERVER_NAME_UNSHIELDED_USER_MESSAGE(608),

    /**
     * 地图附近搜索
     */
    SERVER_NAME_GET_MAP_NEAR_BY_SEARCH(701),

    /**
     * 全文检索
     */
    SERVER_NAME_GET_MAP_TEXT_BY_SEARCH(702),

    /**
     * 根据文本查找地点
     */
    SERVER_NAME_GET_MAP_FIND_PLACE_FROM_TEXT(703),

    /**
     * 获取圈子设置
     */
    SERVER_NAME_GET_USER_CIRCLE_SETTING(801),

    /**
     * 设置圈子选项
     */
    SERVER_NAME_SETTING_USER_CIRCLE(802);


    MomentServer(int val) {
        this.val = val;
    }

    public int val;

    /**
     * Scans the constants in declaration order. It returns null for a code with no constant, such
     * as 109, which falls between 108 and 110, and returns UNSPECIFY for -1.
     */
    public static MomentServer getServer(int val) {
        for (MomentServer server : MomentServer.values()) {
            if (server.val == val) {
                return server;
            }
        }
        return null;
    }

}
