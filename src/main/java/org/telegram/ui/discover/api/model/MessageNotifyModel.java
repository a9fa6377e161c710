/*
 * Holds one notification entry as parsed by fastjson, with sender and receiver users, a linked
 * item id, an optional attached file and read and deletion flags. The JSON keys from_user_id and
 * to_user_id are resolved to cached TLRPC Users of the selected account as they are read. The file
 * string is decoded from Base64 into a TLRPC Document.
 */
package org.telegram.ui.discover.api.model;

import android.util.Base64;

import com.alibaba.fastjson.annotation.JSONField;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.MessageNotifyType;

public class MessageNotifyModel {
    private String id;
    private MessageNotifyType type;
    private String contents;
    /**
     * Resolved from from_user_id when reading. The getter is excluded from output, so serializing
     * writes neither this user nor its id.
     */
    private TLRPC.User from_user;
    private TLRPC.User to_user;
    private String link_id;
    private TLRPC.Document file;
    private FileType file_type;
    private long created_at;
    private boolean reade;
    private long time_now;
    private boolean link_deleted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public MessageNotifyType getType() {
        return type;
    }

    public void setType(MessageNotifyType type) {
        this.type = type;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    @JSONField(serialize = false)
    public TLRPC.User getFrom_user() {
        return from_user;
    }

    @JSONField(name = "from_user_id")
    public void setFrom_user(int userId) {
        // Only the looked-up User is kept; if the lookup returns null, from_user stays null and
        // the id is gone.
        this.from_user= MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
    }

    @JSONField(serialize = false)
    public TLRPC.User getTo_user() {
        return to_user;
    }

    @JSONField(name = "to_user_id")
    public void setTo_user(int userId) {
        // Same lookup as setFrom_user, applied to the to_user_id key.
        this.to_user= MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
    }

    public String getLink_id() {
        return link_id;
    }

    public void setLink_id(String link_id) {
        this.link_id = link_id;
    }

    public TLRPC.Document getFile() {
        return file;
    }

    /**
     * Decodes the Base64 text as a TL-serialized Document whose leading int32 is passed as the
     * constructor selector. On any exception the error is logged and file keeps its earlier value,
     * which is null by default.
     */
    public void setFile(String file) {
        /** Document转换*/
        try {
            byte[] buffer = Base64.decode(file, Base64.DEFAULT);
            if (buffer != null) {
                SerializedData serializedData = new SerializedData(buffer);
                this.file = TLRPC.Document.TLdeserialize(serializedData, serializedData.readInt32(false), false);
                serializedData.cleanup();
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public FileType getFile_type() {
        return file_type;
    }

    public void setFile_type(FileType file_type) {
        this.file_type = file_type;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public boolean isReade() {
        return reade;
    }

    public void setReade(boolean reade) {
        this.reade = reade;
    }

    public long getTime_now() {
        return time_now;
    }

    public void setTime_now(long time_now) {
        this.time_now = time_now;
    }

    public boolean isLink_deleted() {
        return link_deleted;
    }

    public void setLink_deleted(boolean link_deleted) {
        this.link_deleted = link_deleted;
    }
}
