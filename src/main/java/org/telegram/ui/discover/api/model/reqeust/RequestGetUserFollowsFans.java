/*
 * A BaseModel bean pairing a string id with an int user_id; each accessor reads or writes one
 * field, and user_id is 0 until it is set.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestGetUserFollowsFans extends BaseModel {
    private String id;
    private int user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
