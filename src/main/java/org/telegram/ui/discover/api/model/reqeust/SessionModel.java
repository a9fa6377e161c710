/*
 * A plain bean, not a BaseModel, holding one int user_id, which is set by the one-argument
 * constructor or by the setter.
 */
package org.telegram.ui.discover.api.model.reqeust;

public class SessionModel {
    private int user_id;

    public SessionModel() {
    }

    public SessionModel(int user_id) {
        this.user_id = user_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
