/*
 * Holds a message id and a message comment id, both strings, as a BaseModel bean whose getters and
 * setters only read and write those two fields.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestGetMessageCommentsModel extends BaseModel {
    private String message_id;
    private String message_comment_id;

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage_comment_id() {
        return message_comment_id;
    }

    public void setMessage_comment_id(String message_comment_id) {
        this.message_comment_id = message_comment_id;
    }
}
