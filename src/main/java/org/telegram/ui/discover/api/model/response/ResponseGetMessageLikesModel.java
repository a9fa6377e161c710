/*
 * Response body with three lists of MessageFatureModel: message likes, user follows and user fans.
 * Each starts as an empty ArrayList, so a getter yields an empty list rather than null unless a
 * setter stored null. Each setter swaps in the given list reference as is.
 */
package org.telegram.ui.discover.api.model.response;

import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageFatureModel;

public class ResponseGetMessageLikesModel extends BaseModel {

    private List<MessageFatureModel> message_likes = new ArrayList<>();
    private List<MessageFatureModel> user_follows = new ArrayList<>();
    private List<MessageFatureModel> user_fans = new ArrayList<>();

    public List<MessageFatureModel> getUser_follows() {
        return user_follows;
    }

    public void setUser_follows(List<MessageFatureModel> user_follows) {
        this.user_follows = user_follows;
    }

    public List<MessageFatureModel> getUser_fans() {
        return user_fans;
    }

    public void setUser_fans(List<MessageFatureModel> user_fans) {
        this.user_fans = user_fans;
    }

    public List<MessageFatureModel> getMessage_likes() {
        return message_likes;
    }

    public void setMessage_likes(List<MessageFatureModel> message_likes) {
        this.message_likes = message_likes;
    }
}
