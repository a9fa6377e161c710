/*
 * Carries a message_id string and a contents string, together with the page, size and count
 * inherited from BaseModel.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestCreateMessageCommentModel extends BaseModel {
    private String message_id;
    private String contents;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
