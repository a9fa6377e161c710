/*
 * Minimal reference to a parent comment: its id and author. The JSON user_id key goes through
 * getUserId and setUser(int), which look the author up in the selected account's user cache, while
 * the raw user_id accessors stay out of JSON.
 */
package org.telegram.ui.discover.api.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class CommentModel implements Serializable {
    private String id;
    private TLRPC.User user;
    private int user_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JSONField(serialize = false)
    public TLRPC.User getUser() {
        return user;
    }

    @JSONField(deserialize = false)
    public void setUser(TLRPC.User user) {
        this.user = user;
    }

    @JSONField(serialize = false)
    public int getUser_id() {
        return user_id;
    }

    @JSONField(deserialize = false)
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @JSONField(name = "user_id")
    public int getUserId() {
        // Returns the resolved user's id when a lookup succeeded, otherwise the raw user_id, which
        // is 0 if never set.
        return user == null ? user_id : user.id;
    }

    @JSONField(name = "user_id")
    public void setUser(int userid) {
        this.user_id = userid;
        this.user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userid);
    }
}
