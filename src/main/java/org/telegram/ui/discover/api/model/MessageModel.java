/*
 * Carries one discover post between fastjson and the UI: text, permission, location, author,
 * comments, likes, counters, map fields and advert fields. Reading JSON also fills derived state
 * as a side effect. setContents builds hyperContextValue, the files setter decodes Base64 strings
 * into TLRPC Documents, and user_id is resolved to a cached User for the selected account. UI-only
 * state is marked to stay out of JSON in both directions; this covers feature, the expand and
 * quick-comment flags, local medias, the moment media and the decoded documents.
 */
package org.telegram.ui.discover.api.model;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.discover.Publish;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.PermissionType;
import org.telegram.ui.discover.api.Status;
import org.telegram.ui.discover.components.InteractiveFeature;

public class MessageModel extends BaseModel implements Serializable {
    private Status status;
    /**
     * Defaults to UNKNOWN so that a model that never had a feature assigned still holds a value;
     * it is never read from or written to JSON.
     */
    private InteractiveFeature.Feature feature = InteractiveFeature.Feature.UNKNOWN;
    private boolean isExpand;
    private boolean isQuickComment;
    //点赞后，客户端暂存点赞列表最后一条
    private MessageFatureModel localUpdateLikeModel;

    /**
     * Derived from contents by setContents and kept out of JSON.
     */
    private HyperContextValue hyperContextValue;
    private String id;
    private String title;
    private String contents;
    private PermissionType type;
    /**
     * Starts empty and non-null because both setFiles and setJsonFiles append to it instead of
     * replacing it.
     */
    private List<String> files = new ArrayList<>();
    private double longitude;
    private double latitude;
    /**
     * Only the resolved User object is kept, not the raw id it came from.
     */
    private TLRPC.User user;
    private List<MessageCommentModel> message_comments;
    private List<MessageFatureModel> message_likes;
    private int commentsCount;
    private int likesCount;
    private long created_at;
    //地址
    private String address;
    private boolean followed;
    private boolean liked;
    // medias
    private FileType file_type;
    private int total_comments_count;
    private TLRPC.TL_moment_momentMedia momentMedia;
    //show map--begin
    private String map_title;
    private String country_code;
    private String country;
    private String city;
    //show map--end
    private List<TLRPC.Document> documents = new ArrayList<>();
    private List<Publish.PublishMedia> localMedias = new ArrayList<>();

    private boolean is_advert;
    private boolean advert_show;
    private String advert_url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
        // Reparses the text on every set, so hyperContextValue follows the latest contents unless
        // setHyperContextValue replaces it afterwards.
        this.hyperContextValue = HyperContextValue.formatHyperContext(contents);
    }

    /**
     * Maps the type property to the JSON key permission_type in both directions.
     */
    @JSONField(name = "permission_type")
    public PermissionType getType() {
        return type;
    }

    @JSONField(name = "permission_type")
    public void setType(PermissionType type) {
        this.type = type;
    }

    @JSONField(serialize = false)
    public List<String> getFiles() {
        return files;
    }

    /**
     * Appends a single entry rather than replacing the list, and fastjson does not use it when
     * reading.
     */
    @JSONField(deserialize = false)
    public void setFiles(String files) {
        this.files.add(files);
    }

    @JSONField(name = "files")
    public String getJsonFiles() {
        // Writes the whole list as one JSON array held in a string, so two entries a and b become
        // the text ["a","b"] as the value of files.
        return JSON.toJSONString(files);
    }

    @JSONField(name = "files")
    public void setJsonFiles(String files) {
        // Expects the files value to be a JSON array encoded as a string, and adds its items to
        // whatever the list already holds.
        this.files.addAll(JSON.parseArray(files, String.class));
        /** document转换*/
        for (String file : this.files) {
            try {
                byte[] buffer = Base64.decode(file, Base64.DEFAULT);
                if (buffer != null) {
                    SerializedData serializedData = new SerializedData(buffer);
                    // The leading int32 read from the buffer is passed as the constructor selector
                    // for the Document type.
                    TLRPC.Document result = TLRPC.Document.TLdeserialize(serializedData, serializedData.readInt32(false), false);
                    // A null result is simply not added, which keeps documents free of null
                    // entries.
                    if (result != null) {
                        this.documents.add(result);
                    }
                    serializedData.cleanup();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }

    public FileType getFile_type() {
        return file_type;
    }

    public void setFile_type(FileType file_type) {
        this.file_type = file_type;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @JSONField(serialize = false)
    public TLRPC.User getUser() {
        return user;
    }

    @JSONField(name = "user_id")
    public int getUserId() {
        // Returns 0 when no user was resolved, because, unlike MessageFatureModel, this class does
        // not keep the raw id.
        return user == null ? 0 : user.id;
    }

    @JSONField(name = "user_id")
    public void setUser(int user_id) {
        // Looks the id up through the selected account's MessagesController. If that lookup
        // returns null, the id is lost and getUserId later writes 0.
        this.user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(user_id);
    }

    /**
     * Not annotated for JSON; this is the in-app path for attaching an already loaded User.
     */
    public void setUser(TLRPC.User user) {
        this.user = user;
    }

    public List<MessageCommentModel> getMessage_comments() {
        return message_comments;
    }

    public void setMessage_comments(List<MessageCommentModel> message_comments) {
        this.message_comments = message_comments;
    }

    public List<MessageFatureModel> getMessage_likes() {
        return message_likes;
    }

    public void setMessage_likes(List<MessageFatureModel> message_likes) {
        this.message_likes = message_likes;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    @JSONField(serialize = false)
    public TLRPC.TL_moment_momentMedia getMomentMedia() {
        return momentMedia;
    }

    @JSONField(deserialize = false)
    public void setMomentMedia(TLRPC.TL_moment_momentMedia momentMedia) {
        this.momentMedia = momentMedia;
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
    public boolean isQuickComment() {
        return isQuickComment;
    }

    @JSONField(deserialize = false)
    public void setQuickComment(boolean quickComment) {
        isQuickComment = quickComment;
    }

    @JSONField(serialize = false)
    public InteractiveFeature.Feature getFeature() {
        return feature;
    }

    @JSONField(deserialize = false)
    public void setFeature(InteractiveFeature.Feature feature) {
        this.feature = feature;
    }

    @JSONField(serialize = false)
    public MessageFatureModel getLocalUpdateLikeModel() {
        return localUpdateLikeModel;
    }

    @JSONField(deserialize = false)
    public void setLocalUpdateLikeModel(MessageFatureModel localUpdateLikeModel) {
        this.localUpdateLikeModel = localUpdateLikeModel;
    }

    @JSONField(serialize = false)
    public List<TLRPC.Document> getDocuments() {
        return documents;
    }

    @JSONField(deserialize = false)
    public void setDocuments(List<TLRPC.Document> documents) {
        this.documents = documents;
    }

    @JSONField(serialize = false)
    public List<Publish.PublishMedia> getLocalMedias() {
        return localMedias;
    }

    @JSONField(deserialize = false)
    public void setLocalMedias(List<Publish.PublishMedia> localMedias) {
        this.localMedias = localMedias;
    }

    public int getTotal_comments_count() {
        return total_comments_count;
    }

    public void setTotal_comments_count(int total_comments_count) {
        this.total_comments_count = total_comments_count;
    }

    public String getMap_title() {
        return map_title;
    }

    public void setMap_title(String map_title) {
        this.map_title = map_title;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @JSONField(serialize = false)
    public HyperContextValue getHyperContextValue() {
        return hyperContextValue;
    }

    @JSONField(deserialize = false)
    public void setHyperContextValue(HyperContextValue hyperContextValue) {
        this.hyperContextValue = hyperContextValue;
    }

    public boolean isIs_advert() {
        return is_advert;
    }

    public void setIs_advert(boolean is_advert) {
        this.is_advert = is_advert;
    }

    public boolean isAdvert_show() {
        return advert_show;
    }

    public void setAdvert_show(boolean advert_show) {
        this.advert_show = advert_show;
    }

    public String getAdvert_url() {
        return advert_url;
    }

    public void setAdvert_url(String advert_url) {
        this.advert_url = advert_url;
    }

}
