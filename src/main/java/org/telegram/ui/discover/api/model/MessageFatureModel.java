/*
 * Serves as the element type of MessageModel's message_likes list and of its locally kept like
 * entry, mapped to and from JSON by fastjson. The JSON key user_id goes through getUserId and
 * setUser(int), which resolve the id against the selected account's cached users. The remaining
 * user and feature accessors are excluded from JSON.
 */
package org.telegram.ui.discover.api.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.discover.components.InteractiveFeature;

public class MessageFatureModel extends BaseModel implements Serializable {

    private String id;
    private InteractiveFeature.Feature feature = InteractiveFeature.Feature.UNKNOWN;

    private TLRPC.User user;
    private boolean followed;
    private int user_id;

    @JSONField(serialize = false)
    public TLRPC.User getUser() {
        return user;
    }

    @JSONField(deserialize = false)
    public void setUser(TLRPC.User user) {
        this.user = user;
    }

    @JSONField(name = "user_id")
    public int getUserId() {
        // Prefers the resolved user's id and falls back to the raw id, so an id whose lookup found
        // nothing still round-trips unchanged.
        return user == null ? user_id : user.id;
    }

    @JSONField(name = "user_id")
    public void setUser(int user_id) {
        this.user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(user_id);
        this.user_id = user_id;
    }

    /**
     * Excluded from output so that getUserId alone writes the user_id key.
     */
    @JSONField(serialize = false)
    public int getUser_id() {
        return user_id;
    }

    @JSONField(deserialize = false)
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    @JSONField(serialize = false)
    public InteractiveFeature.Feature getFeature() {
        return feature;
    }

    @JSONField(deserialize = false)
    public void setFeature(InteractiveFeature.Feature feature) {
        this.feature = feature;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
