/*
 * Response body with four boolean flags, read through is-getters and written through setters.
 * Three are named for disabling like, follow and comment notifications, and the fourth is
 * DisableSetting. All default to false, so a flag that is never set reads as not disabled.
 */
package org.telegram.ui.discover.api.model.response;

import org.telegram.ui.discover.api.model.BaseModel;

public class ResponseGetUserCircleSettingModel extends BaseModel {

    private boolean DisableNotifyLike;
    private boolean DisableNotifyFollow;
    private boolean DisableNotifyComment;
    private boolean DisableSetting;

    public boolean isDisableNotifyLike() {
        return DisableNotifyLike;
    }

    public void setDisableNotifyLike(boolean disableNotifyLike) {
        DisableNotifyLike = disableNotifyLike;
    }

    public boolean isDisableNotifyFollow() {
        return DisableNotifyFollow;
    }

    public void setDisableNotifyFollow(boolean disableNotifyFollow) {
        DisableNotifyFollow = disableNotifyFollow;
    }

    public boolean isDisableNotifyComment() {
        return DisableNotifyComment;
    }

    public void setDisableNotifyComment(boolean disableNotifyComment) {
        DisableNotifyComment = disableNotifyComment;
    }

    public boolean isDisableSetting() {
        return DisableSetting;
    }

    public void setDisableSetting(boolean disableSetting) {
        DisableSetting = disableSetting;
    }
}
