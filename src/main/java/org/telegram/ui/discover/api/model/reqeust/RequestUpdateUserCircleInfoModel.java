/*
 * Request body with an int group id and a string group link, each kept in a private field behind a
 * plain getter and setter.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestUpdateUserCircleInfoModel extends BaseModel {
    private int group_id;
    private String group_link;

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getGroup_link() {
        return group_link;
    }

    public void setGroup_link(String group_link) {
        this.group_link = group_link;
    }
}
