/*
 * Carries message_comment_id, comment_id and contents as strings, each null until set. As a
 * BaseModel it also carries page, size and count, which fastjson writes alongside them.
 */
package org.telegram.ui.discover.api.model.reqeust;

import org.telegram.ui.discover.api.model.BaseModel;

public class RequestCreateCommentCommentModel extends BaseModel {
    private String message_comment_id;
    private String comment_id;
    private String contents;

    public String getMessage_comment_id() {
        return message_comment_id;
    }

    public void setMessage_comment_id(String message_comment_id) {
        this.message_comment_id = message_comment_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
