/*
 * Holds one reply to a comment as exchanged over JSON with fastjson, plus client-only state that
 * the annotations keep out of JSON. The server's user_id key is routed through getUserId and
 * setUser(int), which resolve the id to a cached Telegram user of the selected account.
 * setContents rebuilds the formatted mention text every time the raw text changes. The publishing
 * flag, local id, parent, expand state and formatted text live only on the client.
 */
package org.telegram.ui.discover.api.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * 用于评论的评论的model
 */
public class CommentCommentModel extends BaseModel implements Serializable {
    private String id;
    private String message_comment_id;
    private TLRPC.User user;
    private int user_id;
    private String contents;
    private long created_at;
    private boolean delete;
    /**
     * The comment this reply belongs to, serialized as a nested object with its own user_id.
     */
    private CommentModel comment;

    private boolean isMeAdd;

    private int parent;

    private boolean isPublishing;

    /**
     * Client-side id exposed through the BaseModel overrides; excluded from JSON in both
     * directions.
     */
    private long localID;

    private boolean isExpand;

    // 格式化后的内容数据
    private HyperContextValue hyperContextValue;

    public CommentCommentModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage_comment_id() {
        return message_comment_id;
    }

    public void setMessage_comment_id(String message_comment_id) {
        this.message_comment_id = message_comment_id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
        // Runs the mention formatter on every set, so hyperContextValue tracks the latest
        // contents; null contents gives a value whose length() is 0.
        this.hyperContextValue = HyperContextValue.formatHyperContext(contents);
    }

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
        // Prefers the resolved user's id and falls back to the raw user_id when the lookup gave
        // null or no id was set (then 0).
        return user == null ? user_id : user.id;
    }

    @JSONField(name = "user_id")
    public void setUser(int userid) {
        this.user_id = userid;
        this.user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userid);
    }

    @JSONField(serialize = false)
    public int getUser_id() {
        return user_id;
    }

    @JSONField(deserialize = false)
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public CommentModel getComment() {
        return comment;
    }

    public void setComment(CommentModel comment) {
        this.comment = comment;
    }

    /**
     * From here down, getters carry serialize=false and setters deserialize=false, so this local
     * state never travels in JSON.
     */
    @JSONField(serialize = false)
    public boolean isMeAdd() {
        return isMeAdd;
    }

    @JSONField(deserialize = false)
    public void setMeAdd(boolean meAdd) {
        isMeAdd = meAdd;
    }

    @JSONField(serialize = false)
    public int getParent() {
        return parent;
    }

    @JSONField(deserialize = false)
    public void setParent(int parent) {
        this.parent = parent;
    }

    @JSONField(serialize = false)
    @Override
    public long getLocalID() {
        return localID;
    }

    @JSONField(deserialize = false)
    @Override
    public void setLocalID(long localID) {
        this.localID = localID;
    }

    @JSONField(serialize = false)
    public boolean isPublishing() {
        return isPublishing;
    }

    @JSONField(deserialize = false)
    public void setPublishing(boolean publishing) {
        isPublishing = publishing;
    }

    @JSONField(serialize = false)
    public boolean isExpand() {
        return isExpand;
    }

    @JSONField(deserialize = false)
    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    @JSONField(serialize = false)
    public HyperContextValue getHyperContextValue () {
        return hyperContextValue;
    }

    @JSONField(deserialize = false)
    public void setHyperContextValue (HyperContextValue hyperContextValue) {
        this.hyperContextValue = hyperContextValue;
    }
}
