package org.telegram.ui.discover;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.telegram.ui.Components.maps.places.PlaceResult;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.PermissionType;

/**
 * A moment being published: the picked medias with what the user wrote, where and for whom, and
 * how far it got. MessagesStorage keeps the pending one (as JSON) until the cloud has it.
 */
public class Publish implements Serializable {

    public enum PublishState {
        PUBLISH, WAIT_NETWORK, PUBLISHING, PUBLISH_FAILED, PUBLISH_SUCCESSFUL
    }

    /** A picked photo or video: its local file, its size and (for a video) its duration in seconds. */
    public static class PublishMedia implements Serializable {
        private String path;
        private String coverPath;
        private int width;
        private int height;
        private int duration;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getCoverPath() {
            return coverPath;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    private long id = System.currentTimeMillis();
    private FileType fileType;
    private List<PublishMedia> medias = new ArrayList<>();
    private String title;
    private String content;
    private PermissionType permissionType;
    private PlaceResult location;
    private PublishState publishState = PublishState.PUBLISH;
    private int uploadPartPosition;
    private float uploadPartProgress;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public FileType getFileType() {
        return fileType;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public List<PublishMedia> getMedias() {
        return medias;
    }

    public void setMedias(List<PublishMedia> medias) {
        this.medias = medias;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public PermissionType getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(PermissionType permissionType) {
        this.permissionType = permissionType;
    }

    public PlaceResult getLocation() {
        return location;
    }

    public void setLocation(PlaceResult location) {
        this.location = location;
    }

    public PublishState getPublishState() {
        return publishState;
    }

    public void setPublishState(PublishState publishState) {
        this.publishState = publishState;
    }

    /** How many medias have gone to the uploader (the one uploading now included). */
    public int getUploadPartPosition() {
        return uploadPartPosition;
    }

    public void setUploadPartPosition(int uploadPartPosition) {
        this.uploadPartPosition = uploadPartPosition;
    }

    /** How much of the media uploading now has gone out, 0..1. */
    public float getUploadPartProgress() {
        return uploadPartProgress;
    }

    public void setUploadPartProgress(float uploadPartProgress) {
        this.uploadPartProgress = uploadPartProgress;
    }
}
