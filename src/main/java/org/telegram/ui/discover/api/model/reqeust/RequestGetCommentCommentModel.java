/*
 * Request body carrying two string ids, one for a message comment and one for a comment on a
 * comment. Both start null and are read and written only through plain getters and setters.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestGetCommentCommentModel extends BaseModel {
    private String message_comment_id;
    private String comment_comment_id;

    public String getMessage_comment_id() {
        return message_comment_id;
    }

    public void setMessage_comment_id(String message_comment_id) {
        this.message_comment_id = message_comment_id;
    }

    public String getComment_comment_id() {
        return comment_comment_id;
    }

    public void setComment_comment_id(String comment_comment_id) {
        this.comment_comment_id = comment_comment_id;
    }
}
