/*
 * Request body with a single int, the id of the followed user, kept behind a plain getter and
 * setter on top of BaseModel.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestDeleteUserFollowModel extends BaseModel {
    private int follow_user_id;

    public int getFollow_user_id() {
        return follow_user_id;
    }

    public void setFollow_user_id(int follow_user_id) {
        this.follow_user_id = follow_user_id;
    }
}
