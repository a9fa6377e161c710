/*
 * Response body holding the MessageCommentModel list under message_comments. With no default, the
 * getter returns null until the setter stores a list.
 */
package org.telegram.ui.discover.api.model.response;

import java.util.List;

import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageCommentModel;

public class ResponseGetMessageCommentsModel extends BaseModel {

    private List<MessageCommentModel> message_comments;

    public List<MessageCommentModel> getMessage_comments() {
        return message_comments;
    }

    public void setMessage_comments(List<MessageCommentModel> message_comments) {
        this.message_comments = message_comments;
    }
}
