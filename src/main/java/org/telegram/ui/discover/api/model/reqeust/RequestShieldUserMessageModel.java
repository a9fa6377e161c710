/*
 * A BaseModel bean carrying one int user_id, which stays 0 until setUser_id is called.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestShieldUserMessageModel extends BaseModel {
    private int user_id;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
