/*
 * Holds one top-level comment on a discover message, with its replies and reply count, for
 * fastjson transfer plus client-only state. The JSON user_id key is routed through getUser() and
 * setUser_info(int): the setter stores the id and resolves the Telegram user from the selected
 * account's cache, and the getter prefers that user's id. setContents rebuilds the formatted
 * mention text each time. Replies, publishing state, local id, parent and expand flag are kept out
 * of JSON.
 */
package org.telegram.ui.discover.api.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

public class MessageCommentModel extends BaseModel implements Serializable {
    private String id;
    private long created_at;
    private TLRPC.User user_info;
    /**
     * Raw author id, kept even when the user lookup gives null.
     */
    private int user_id;

    private String contents;

    private boolean deleted;

    /**
     * The annotations keep this list out of JSON in both directions, so it must be set in code,
     * while comment_count does travel in JSON.
     */
    private List<CommentCommentModel> comments;

    private int comment_count;

    private boolean isMeAdd;

    private int parent;

    private boolean isPublishing;

    private long localID;

    private boolean isExpand;

    // 格式化后的内容数据
    private HyperContextValue hyperContextValue;

    public MessageCommentModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
        // Reformats on every set, so the mention text always matches the latest contents.
        this.hyperContextValue = HyperContextValue.formatHyperContext(contents);
    }

    @JSONField(serialize = false)
    public TLRPC.User getUser_info() {
        return user_info;
    }

    @JSONField(deserialize = false)
    public void setUser_info(TLRPC.User user_info) {
        this.user_info = user_info;
    }

    @JSONField(name="user_id")
    public int getUser () {
        // Despite returning an int, this is the JSON user_id getter: the resolved user's id, or
        // the raw id when no user was found.
        return user_info == null ? user_id : user_info.id;
    }

    @JSONField(name="user_id")
    public void setUser_info (int userid) {
        this.user_id = userid;
        this.user_info = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userid);
    }

    @JSONField(serialize = false)
    public int getUser_id() {
        return user_id;
    }

    @JSONField(deserialize = false)
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @JSONField(serialize = false)
    public List<CommentCommentModel> getComments() {
        return comments;
    }

    @JSONField(deserialize = false)
    public void setComments(List<CommentCommentModel> comments) {
        this.comments = comments;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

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
        // Client-side id exposed through the BaseModel overrides; never serialized or read from
        // JSON.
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
