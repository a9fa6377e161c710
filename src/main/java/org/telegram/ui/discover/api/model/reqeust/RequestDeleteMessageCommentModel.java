/*
 * Carries a message_id and a comment_id, both strings and null until set, plus BaseModel's paging
 * fields.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestDeleteMessageCommentModel extends BaseModel {
    private String message_id;
    private String comment_id;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }
}
