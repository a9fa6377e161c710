/*
 * A BaseModel bean with one string id, which stays null until it is set.
 */
package org.telegram.ui.discover.api.model.response;

import org.telegram.ui.discover.api.model.BaseModel;

public class ResponseCreateMessageCommentModel extends BaseModel {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
