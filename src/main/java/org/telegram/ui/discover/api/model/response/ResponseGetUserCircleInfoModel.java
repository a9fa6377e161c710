/*
 * Response body wrapping a single UserCircleInfoModel under user_circle_info. It is null until the
 * setter is called.
 */
package org.telegram.ui.discover.api.model.response;

import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.UserCircleInfoModel;

public class ResponseGetUserCircleInfoModel extends BaseModel {

    private UserCircleInfoModel user_circle_info;

    public UserCircleInfoModel getUser_circle_info() {
        return user_circle_info;
    }

    public void setUser_circle_info(UserCircleInfoModel user_circle_info) {
        this.user_circle_info = user_circle_info;
    }
}
