/*
 * Response body holding the list of CommentCommentModel replies under comment_comment. The field
 * has no default, so the getter returns null until a list is set.
 */
package org.telegram.ui.discover.api.model.response;

import java.util.List;

import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.CommentCommentModel;

public class ResponseGetCommentCommentModel extends BaseModel {
    private List<CommentCommentModel> comment_comment;

    public List<CommentCommentModel> getComment_comment() {
        return comment_comment;
    }

    public void setComment_comment(List<CommentCommentModel> comment_comment) {
        this.comment_comment = comment_comment;
    }
}
