package org.telegram.ui.discover.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.telegram.ui.discover.adapters.DiscoverCommentAdapter;
import org.telegram.ui.discover.api.model.CommentCommentModel;

/** A reply under a top comment; count is the number of replies the server has for that comment. */
public class SecondCommentNode implements MultiItemEntity {

    private CommentCommentModel comment;
    private int count;

    public CommentCommentModel getComment() {
        return comment;
    }

    public void setComment(CommentCommentModel comment) {
        this.comment = comment;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getItemType() {
        return DiscoverCommentAdapter.SECOND_NODE_TYPE;
    }
}
