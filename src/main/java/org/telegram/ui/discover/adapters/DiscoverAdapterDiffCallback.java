/*
 * Compares an old and a new list of MessageModel for RecyclerView's DiffUtil. Items count as the
 * same entry when their ids are equal. Their contents count as equal when the followed flag, like
 * count, sizes of the like and comment lists, and the nested reply count of the first comment all
 * match. getChangePayload checks the same fields in that order and reports only the first
 * difference. It returns a two-element list: a Bundle flag named after an Updates constant, then a
 * MessageModel holding just the changed value.
 */
package org.telegram.ui.discover.adapters;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.discover.api.model.MessageCommentModel;
import org.telegram.ui.discover.api.model.MessageModel;

public class DiscoverAdapterDiffCallback extends DiffUtil.Callback {
    private List<MessageModel> oldMessages;
    private List<MessageModel> newMessages;

    public DiscoverAdapterDiffCallback(List<MessageModel> oldMessages, List<MessageModel> newMessages) {
        this.oldMessages = oldMessages;
        this.newMessages = newMessages;
    }

    @Override
    public int getOldListSize() {
        return oldMessages.size();
    }

    @Override
    public int getNewListSize() {
        return newMessages.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // getId() on the old item must be non-null, because equals is called on it.
        return oldMessages.get(oldItemPosition).getId().equals(newMessages.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        MessageModel oldMessage = oldMessages.get(oldItemPosition);
        MessageModel newMessage = newMessages.get(newItemPosition);
        if (oldMessage.isFollowed() != newMessage.isFollowed()) {
            return false;
        }
        if (oldMessage.getLikesCount() != newMessage.getLikesCount()) {
            return false;
        }
        if (oldMessage.getMessage_likes().size() != newMessage.getMessage_likes().size()) {
            return false;
        }
        if (oldMessage.getMessage_comments().size() != newMessage.getMessage_comments().size()) {
            return false;
        }
        // The comment sizes are equal at this point, so an empty new list means both are empty.
        if (newMessage.getMessage_comments().isEmpty()) {
            return true;
        }
        MessageCommentModel oldMessageCommentModel = oldMessage.getMessage_comments().get(0);
        MessageCommentModel newMessageCommentModel = newMessage.getMessage_comments().get(0);
        // If either first comment has a null nested list, the item counts as changed, even when
        // both are null.
        if (oldMessageCommentModel.getComments() == null || newMessageCommentModel.getComments() == null) {
            return false;
        }
        return oldMessageCommentModel.getComments().size() == newMessageCommentModel.getComments().size();
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        MessageModel oldMessage = oldMessages.get(oldItemPosition);
        MessageModel newMessage = newMessages.get(newItemPosition);
        List list = new ArrayList<>();
        Bundle bundle = new Bundle();
        // A fresh model that carries only the changed field. The adapter reads the Bundle flag to
        // know which field is filled.
        MessageModel payloadMessage = new MessageModel();
        if (oldMessage.isFollowed() != newMessage.isFollowed()) {
            payloadMessage.setFollowed(newMessage.isFollowed());
            bundle.putBoolean(Updates.FOLLOWED.name(), true);
        } else if (oldMessage.getLikesCount() != newMessage.getLikesCount()) {
            payloadMessage.setLikesCount(newMessage.getLikesCount());
            bundle.putBoolean(Updates.LIKES_COUNT.name(), true);
        } else if (oldMessage.getMessage_likes().size() != newMessage.getMessage_likes().size()) {
            payloadMessage.setMessage_likes(newMessage.getMessage_likes());
            bundle.putBoolean(Updates.LIKES.name(), true);
        } else if (oldMessage.getMessage_comments().size() != newMessage.getMessage_comments().size()) {
            payloadMessage.setMessage_comments(newMessage.getMessage_comments());
            bundle.putBoolean(Updates.COMMENT.name(), true);
        } else {
            if (oldMessage.getMessage_comments().size() != newMessage.getMessage_comments().size()) {
                return null;
            }
            if (newMessage.getMessage_comments().isEmpty()) {
                return true;
            }
            MessageCommentModel oldMessageCommentModel = oldMessage.getMessage_comments().get(0);
            MessageCommentModel newMessageCommentModel = newMessage.getMessage_comments().get(0);
            // Nested replies under the first comment are compared only when both lists exist. If
            // the counts match, the Bundle stays empty and the payload model stays blank.
            if (oldMessageCommentModel.getComments() != null && newMessageCommentModel.getComments() != null
                    && oldMessageCommentModel.getComments().size() != newMessageCommentModel.getComments().size()) {
                payloadMessage.setMessage_comments(newMessage.getMessage_comments());
                bundle.putBoolean(Updates.COMMENT.name(), true);
            }
        }
        list.add(bundle);
        list.add(payloadMessage);
        return list;
    }
}
