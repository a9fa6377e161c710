/*
 * Wraps one MessageCommentModel as the expandable level-0 row of the comment adapter, whose sub
 * items are SecondCommentNode replies; its row type is DiscoverCommentAdapter.FIRST_NODE_TYPE.
 */
package org.telegram.ui.discover.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import org.telegram.ui.discover.adapters.DiscoverCommentAdapter;
import org.telegram.ui.discover.api.model.MessageCommentModel;

/** A top comment in the comment list; its replies are the sub items. */
public class FirstCommentNode extends AbstractExpandableItem<SecondCommentNode> implements MultiItemEntity {

    private MessageCommentModel comment;

    public MessageCommentModel getComment() {
        return comment;
    }

    public void setComment(MessageCommentModel comment) {
        this.comment = comment;
    }

    @Override
    public int getLevel() {
        // Level 0 places it at the top of the adapter's expand hierarchy, above the replies added
        // as its sub items.
        return 0;
    }

    @Override
    public int getItemType() {
        return DiscoverCommentAdapter.FIRST_NODE_TYPE;
    }
}
