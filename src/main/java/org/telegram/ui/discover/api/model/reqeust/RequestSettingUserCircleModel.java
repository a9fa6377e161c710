/*
 * Request body carrying one int setting, given in the constructor and changeable by the setter. It
 * also defines named int codes for that setting. The positive codes 1, 2 and 4 are the negatives
 * of LIKE, FOLLOW and COMMENT.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestSettingUserCircleModel extends BaseModel {
    /**
     * 点赞设置
     */
    public static final int LIKE = -1;

    /**
     * 关注设置
     */
    public static final int FOLLOW = -2;

    /**
     * 评论设置
     */
    public static final int COMMENT = -4;


    /**
     * 发布点赞 (关闭我的点赞)
     */
    public static final int DISABLE_LIKE = 1;

    /**
     * 发布关注 (关闭我的关注)
     */
    public static final int DISABLE_FOLLOW = 2;

    /**
     * 发布评论
     */
    public static final int DISABLE_COMMENT = 4;

    /**
     * Numerically equal to DISABLE_LIKE | DISABLE_FOLLOW, that is 1 | 2 = 3.
     */
    public static final int DISABLE_SETTING = 3;

    public static final int SETTING = 0;

    /**
     * Stored as given; nothing here checks it against the constants above.
     */
    private int setting;

    public RequestSettingUserCircleModel(int setting) {
        this.setting = setting;
    }

    public int getSetting() {
        return setting;
    }

    public void setSetting(int setting) {
        this.setting = setting;
    }
}
