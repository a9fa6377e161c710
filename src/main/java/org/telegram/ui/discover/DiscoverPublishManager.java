/*
 * Uploads a user's discover post and then creates it on the moment server, one manager per
 * account. publish or retry stores the post, queues its media files that exist on disk, and starts
 * an Uploader thread that sends one file at a time through FileLoader. Each finished file is
 * registered with a moment upload request, and the document returned is collected. Only then does
 * the thread take the next file. Once every queued file is registered, the base64 documents go
 * into a create-message request. Each state change is posted on the UI thread through
 * NotificationCenter, and a publish parked in WAIT_NETWORK restarts when the connection comes
 * back.
 */
package org.telegram.ui.discover;

import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.google.common.collect.Lists;
import com.luck.picture.lib.instagram.InsGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.discover.Publish.PublishMedia;
import org.telegram.ui.discover.Publish.PublishState;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.RequestType;
import org.telegram.ui.discover.api.ResultCode;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestCreateMessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseCreateMessageModel;
import org.telegram.ui.discover.image.GlideCacheEngine;
import org.telegram.ui.discover.image.GlideEngine;

/**
 * Acts as a NotificationCenter observer for connection changes and as FileLoader's discover upload
 * delegate; the delegate is attached only while an upload run is active.
 */
public class DiscoverPublishManager implements NotificationCenter.NotificationCenterDelegate, FileLoader.FileLoaderDelegate {
    private static final String TAG = "DiscoverPublishManager";
    private int currentAccount;
    /**
     * Holds one lazily built manager per account index, so getInstance accepts only 0 to 2; any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    private static volatile DiscoverPublishManager[] Instance = new DiscoverPublishManager[3];
    /**
     * The single post being handled; it stays set after a failure so retry and
     * startDiscoverPublish can reuse it, and only cancel sets it back to null.
     */
    private Publish publish;
    private FileLoader mFileUploader;
    /**
     * Media waiting to be uploaded, in the order of publish.getMedias(); the capacity of nine
     * matches the size hints of the uploaded lists.
     */
    private ArrayBlockingQueue<PublishMedia> mUploadQueue = new ArrayBlockingQueue<>(MAX_UPLOAD_QUEUE_LENGTH);
    /**
     * Monitor the Uploader waits on after starting each file; it is notified when the server
     * registers that file or when uploadFailed runs.
     */
    private Object condition = new Object();
    private List<String> mUploadedMediaIds = new ArrayList<>(9);
    /**
     * Documents the server returned for each registered file, in upload order; their count is
     * compared against the upload position to decide completion.
     */
    private List<TLRPC.Document> mUploadedMediaDocuments = new ArrayList<>(9);
    private Uploader mUploader;
    /**
     * Loop flag for the Uploader; it is cleared when the last media is taken, on failure and on
     * cancel, so the thread ends after its current wait.
     */
    private boolean isUploadRuning;
    private static final int MAX_UPLOAD_QUEUE_LENGTH = 9;
    private static final List<String> MIMIE_TYPE_VIDEOS = new ArrayList<String>(8){{
        add("mp4");
        add("avi");
        add("wmv");
        add("mkv");
        add("flv");
        add("3gp");
        add("mpeg");
    }};
    private static final List<String> MIMIE_TYPE_PICTURES = new ArrayList<String>(7){{
        add("png");
        add("jpg");
        add("jpeg");
        add("webp");
        add("gif");
        add("bmp");
    }};

    private DiscoverPublishManager(int accountId) {
        this.currentAccount = accountId;
        this.mFileUploader = FileLoader.getInstance(accountId);
        NotificationCenter.getInstance(accountId).addObserver(this, NotificationCenter.didUpdateConnectionState);
        // Picks up a publish saved earlier by putDiscoverPublish, so a post left pending can be
        // shown, retried or cancelled.
        this.publish = MessagesStorage.getInstance(accountId).getDiscoverPublish();
    }

    public static DiscoverPublishManager getInstance(int num) {
        // Double-checked locking: the unsynchronized read avoids locking once the slot is filled,
        // and the second read inside the lock stops two threads building two managers.
        DiscoverPublishManager localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (DiscoverPublishManager.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new DiscoverPublishManager(num);
                }
            }
        }
        return localInstance;
    }

    public boolean verifyUpload() {
        // True while a post is held and not yet successful, meaning a new post must not be
        // started.
        return publish != null && publish.getPublishState() != PublishState.PUBLISH_SUCCESSFUL;
    }

    public Publish getPublish() {
        return this.publish;
    }

    public void startDiscoverPublish() {
        if (verifyUpload()) {
            // A failed post reopens the publish screen with its saved content; one still
            // publishing or waiting for network only gets a toast.
            if (publish.getPublishState() == PublishState.PUBLISH_FAILED) {
                DiscoverPublishActivity.startActivity(publish);
            } else {
                Toast.makeText(ApplicationLoader.applicationContext,
                        LocaleController.getString("DiscoverCommentPublishing", R.string.DiscoverCommentPublishing), Toast.LENGTH_SHORT).show();
            }
        } else {
            applyGalleryTheme();
            InsGallery.openGallery(ApplicationLoader.mActivity.get(),
                    GlideEngine.createGlideEngine(), GlideCacheEngine.createCacheEngine(), null);
        }
    }

    public static void applyGalleryTheme() {
        Theme.ThemeInfo info = Theme.getCurrentTheme();
        int theme;
        // Dark maps to gallery theme 1, dark blue to 2 and anything else to 0; setCurrentTheme is
        // called only when the value changes.
        if (info.isDark()) {
            theme = 1;
        } else if (info.isDarkBlue()) {
            theme = 2;
        } else {
            theme = 0;
        }
        if (InsGallery.currentTheme != theme) {
            InsGallery.setCurrentTheme(theme);
        }
    }

    public void cancel() {
        if (this.publish == null) {
            return;
        }
        if (this.publish.getPublishState() == PublishState.PUBLISH_SUCCESSFUL) {
            return;
        }
        // Drops the stored copy first, so a cancelled post is not picked up again by a later
        // constructor.
        MessagesStorage.getInstance(currentAccount).removeDiscoverPublish(this.publish.getId());
        stopUploadThread();
        this.publish = null;
        mUploadQueue.clear();
        mUploadedMediaDocuments.clear();
        mUploadedMediaIds.clear();
        // the uploader may be waiting for an upload whose callbacks now leave it alone
        if (mUploader != null) {
            mUploader.interrupt();
        }
        mFileUploader.setDiscoverUploadDelegate(null);
    }

    public void retry() {
        if (this.publish == null) {
            return;
        }
        if (this.publish.getPublishState() == PublishState.PUBLISH_SUCCESSFUL) {
            return;
        }
        // Restarts the held post from its first media, whatever state it reached, since
        // startPublish clears all upload progress.
        startPublish();
    }

    public void publish(Publish publish) {
        if (publish == null || publish.getPublishState() == PublishState.PUBLISH_SUCCESSFUL) {
            return;
        }
        if (publish.getMedias() == null) {
            return;
        }
        if (publish.getMedias().isEmpty()) {
            return;
        }
        // The argument is adopted only when nothing is held or the held post already succeeded;
        // otherwise the held post is restarted and the argument is ignored.
        if (this.publish == null) {
            this.publish = publish;
        } else if (this.publish != null && this.publish.getPublishState() == PublishState.PUBLISH_SUCCESSFUL) {
            this.publish = publish;
        }
        if (this.publish == null) {
            return;
        }
        startPublish();
    }

    private void startPublish() {
        // Saved before the network check, so a post parked in WAIT_NETWORK or failing later is
        // still stored; it is removed only by a successful create or by cancel.
        MessagesStorage.getInstance(currentAccount).putDiscoverPublish(this.publish);
        postNotificationPublishState(PublishState.PUBLISH);
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount)
                .postNotificationName(NotificationCenter.updateDiscoverStartPublish));
        // The connection is read for the selected account, not currentAccount; when offline,
        // didReceivedNotification calls startPublish again after reconnecting.
        if (ConnectionsManager.getInstance(UserConfig.selectedAccount)
                .getConnectionState() != ConnectionsManager.ConnectionStateConnected) {
            this.publish.setPublishState(PublishState.WAIT_NETWORK);
            postNotificationPublishState(PublishState.WAIT_NETWORK);
            return;
        }
        // A new run uploads every media again, so documents from an earlier partial run are
        // discarded and the position restarts at 0.
        mUploadedMediaIds.clear();
        mUploadedMediaDocuments.clear();
        this.publish.setUploadPartPosition(0);
        this.publish.setUploadPartProgress(0F);
        // Media with an empty path or a missing file are skipped without an error. For example,
        // with three media and one file deleted, only two are queued.
        for (PublishMedia media : this.publish.getMedias()) {
            String original = media.getPath();
            if (TextUtils.isEmpty(original)) {
                continue;
            }
            File file = new File(original);
            if (!file.exists()) {
                continue;
            }
            try {
                mUploadQueue.put(media);
            } catch (InterruptedException e) {
                FileLog.e(e);
            }
        }
        if (mUploadQueue.isEmpty()) {
            // none of the media files is left to send
            uploadFailed();
            return;
        }
        this.publish.setPublishState(PublishState.PUBLISHING);
        postNotificationPublishState(PublishState.PUBLISHING);
        this.isUploadRuning = true;
        // The delegate is attached before the thread starts, so the first upload's callbacks
        // already reach this manager.
        mFileUploader.setDiscoverUploadDelegate(this);
        mUploader = new Uploader(this);
        mUploader.start();
    }

    private void postNotificationPublishState(PublishState state) {
        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount)
                .postNotificationName(NotificationCenter.updateDiscoverPublish, this.publish, state));
    }

    private void postNotificationPublish(String messageId) {
        AndroidUtilities.runOnUIThread(() -> {
            MessageModel messageModel = new MessageModel();
            messageModel.setId(messageId);
            messageModel.setTitle(this.publish.getTitle());
            messageModel.setContents(this.publish.getContent());
            messageModel.setFile_type(this.publish.getFileType());
            messageModel.setType(this.publish.getPermissionType());
            messageModel.setUser(UserConfig.getInstance(currentAccount).getCurrentUser());
            // The creation time is set in seconds, from System.currentTimeMillis() divided by
            // 1000.
            messageModel.setCreated_at(System.currentTimeMillis() / 1000);
            messageModel.setLocalMedias(this.publish.getMedias());
            if (this.publish.getLocation() != null) {
                messageModel.setAddress(this.publish.getLocation().getAddress());
                messageModel.setLongitude(this.publish.getLocation().getLng());
                messageModel.setLatitude(this.publish.getLocation().getLat());
                messageModel.setMap_title(this.publish.getLocation().getTitle());
                messageModel.setCountry_code(this.publish.getLocation().getCountryCode());
                messageModel.setCountry(this.publish.getLocation().getCountry());
                messageModel.setCity(this.publish.getLocation().getCity());
            }
            // Each document is encoded the same way as in requestPublishProtocol, so the local
            // model carries the file strings the server was sent.
            for (TLRPC.Document document : mUploadedMediaDocuments) {
                SerializedData serializedData = new SerializedData(document.getObjectSize());
                document.serializeToStream(serializedData);
                String idStr = Base64.encodeToString(serializedData.toByteArray(), Base64.DEFAULT);
                messageModel.setFiles(idStr);
            }
            messageModel.setDocuments(Lists.newArrayList(this.mUploadedMediaDocuments));
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateDiscoverNewMessage, messageModel);
        });
    }

    private void stopUploadThread() {
        // Only lowers the flag; a thread blocked in take() or wait() is not woken by this.
        isUploadRuning = false;
    }

    private void uploadFailed() {
        stopUploadThread();
        mUploadQueue.clear();
        this.publish.setPublishState(PublishState.PUBLISH_FAILED);
        postNotificationPublishState(PublishState.PUBLISH_FAILED);
        // Wakes an Uploader waiting on the current file; with the flag already cleared its loop
        // ends, and uploadMediaFinish returns early on PUBLISH_FAILED.
        synchronized (condition) {
            condition.notify();
        }
        mFileUploader.setDiscoverUploadDelegate(null);
    }

    private void uploadMediaFinish() {
        // After cancel the post is null, and after a failure or a network drop the outcome has
        // already been posted, so nothing more is done.
        if (this.publish == null || this.publish.getPublishState() == PublishState.PUBLISH_FAILED
                || this.publish.getPublishState() == PublishState.WAIT_NETWORK) {
            return;
        }
        // every media taken from the queue (missing files were never queued) is registered
        if (this.publish.getUploadPartPosition() == mUploadedMediaDocuments.size()) {
            // The state becomes successful before the create request answers; the error callback
            // sets it back to failed.
            this.publish.setPublishState(PublishState.PUBLISH_SUCCESSFUL);
            requestPublishProtocol();
        }
        mFileUploader.setDiscoverUploadDelegate(null);
    }

    private void requestPublishProtocol() {
        RequestModel model = new RequestModel();
        model.setServer(MomentServer.SERVER_NAME_CREATE_MESSAGE);
        RequestCreateMessageModel messageModel = new RequestCreateMessageModel();
        messageModel.setTitle(this.publish.getTitle());
        messageModel.setContents(this.publish.getContent());
        List<String> fileIds = new ArrayList<>();
        // Each document is TL-serialized into a buffer sized by getObjectSize and then
        // base64-encoded; Base64.DEFAULT also inserts line breaks into long strings.
        for (TLRPC.Document file : mUploadedMediaDocuments) {
            SerializedData serializedData = new SerializedData(file.getObjectSize());
            file.serializeToStream(serializedData);
            String idStr = Base64.encodeToString(serializedData.toByteArray(), Base64.DEFAULT);
            fileIds.add(idStr);
        }
        messageModel.setFiles(fileIds);
        messageModel.setPermission_type(this.publish.getPermissionType());
        messageModel.setFileType(this.publish.getFileType());
        if (this.publish.getLocation() != null) {
            messageModel.setLongitude(this.publish.getLocation().getLng());
            messageModel.setLatitude(this.publish.getLocation().getLat());
            messageModel.setAddress(this.publish.getLocation().getAddress());
            messageModel.setMap_title(this.publish.getLocation().getTitle());
            messageModel.setCountry_code(this.publish.getLocation().getCountryCode());
            messageModel.setCountry(this.publish.getLocation().getCountry());
            messageModel.setCity(this.publish.getLocation().getCity());
            messageModel.setLanguage(this.publish.getLocation().getLanguage());
        }
        model.setBody(messageModel);
        model.setRequestType(RequestType.POST);
        DiscoverRequest.sendRequest(model, new DiscoverRequestDelegate<ResponseCreateMessageModel>() {
            @Override
            public void on(ResponseCreateMessageModel responseModel) {
                // The stored copy is removed only here, once the server has created the message
                // with the returned id.
                publish.setPublishState(PublishState.PUBLISH_SUCCESSFUL);
                MessagesStorage.getInstance(currentAccount).removeDiscoverPublish(publish.getId());
                postNotificationPublishState(PublishState.PUBLISH_SUCCESSFUL);
                postNotificationPublish(responseModel.getId());
            }

            @Override
            public void error(ResultCode errorCode) {
                // A sensitive-content rejection also shows a toast; every error leaves the post
                // stored and failed, so it can be retried.
                if (errorCode == ResultCode.RESULT_CODE_PARAMS_SENSITIVE) {
                    Toast.makeText(ApplicationLoader.mActivity.get(), LocaleController.getString("DiscoverPublishSensitiveAlert",
                            R.string.DiscoverPublishSensitiveAlert), Toast.LENGTH_SHORT).show();
                }
                publish.setPublishState(PublishState.PUBLISH_FAILED);
                postNotificationPublishState(PublishState.PUBLISH_FAILED);
            }
        });
    }

    private void requestUploadMediaProtocol(TLRPC.InputFile inputFile) {
        TLRPC.TL_moment_uploadMedia uploadMedia = new TLRPC.TL_moment_uploadMedia();
        uploadMedia.peer = new TLRPC.TL_inputPeerEmpty();
        TLRPC.InputMedia inputMedia = new TLRPC.TL_inputMediaUploadedDocument();
        TLRPC.DocumentAttribute attribute;
        // Videos get a streaming video attribute; other file types only get a file name attribute.
        if (this.publish.getFileType() == FileType.FIE_TYPE_VIDEO) {
            attribute = new TLRPC.TL_documentAttributeVideo();
            ((TLRPC.TL_documentAttributeVideo) attribute).round_message = false;
            ((TLRPC.TL_documentAttributeVideo) attribute).supports_streaming = true;
            // The Uploader increments the position before starting each file, so position minus
            // one is the index of the file just uploaded; the first file has position 1 and index
            // 0.
            PublishMedia media = this.publish.getMedias().get(this.publish.getUploadPartPosition() - 1);
            attribute.duration = media.getDuration();
            attribute.w = media.getWidth();
            attribute.h = media.getHeight();
        } else {
            attribute = new TLRPC.TL_documentAttributeFilename();
            attribute.file_name = inputFile.name;
        }
        inputMedia.attributes.add(attribute);
        // The extension is the text after the last dot, or the whole name when there is none. For
        // example, "IMG_1.JPG" gives "jpg", which is lowercased and matched to "image/jpg".
        String extension = inputFile.name.substring(inputFile.name.lastIndexOf(".") + 1);
        String mimeType = "image/*";
        if (MIMIE_TYPE_PICTURES.contains(extension.toLowerCase())) {
            for (String name : MIMIE_TYPE_PICTURES) {
                if (extension.toLowerCase().equals(name)) {
                    mimeType = "image/" + name;
                    break;
                }
            }
        } else if (MIMIE_TYPE_VIDEOS.contains(extension.toLowerCase())) {
            mimeType = "video/*";
            for (String name : MIMIE_TYPE_VIDEOS) {
                if (extension.toLowerCase().equals(name)) {
                    mimeType = "video/" + name;
                    break;
                }
            }
        }
        inputMedia.mime_type = mimeType;
        inputMedia.file = inputFile;
        uploadMedia.media = inputMedia;
        ConnectionsManager.getInstance(currentAccount).sendRequest(uploadMedia, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // On success, adds the returned document and releases the Uploader to take the
                // next file or to finish.
                if (error == null) {
                    TLRPC.MessageMedia body = (TLRPC.MessageMedia) response;
                    mUploadedMediaIds.add(String.valueOf(body.document.id));
                    mUploadedMediaDocuments.add(body.document);
                    synchronized (condition) {
                        condition.notify();
                    }
                } else if (publish != null) {
                    FileLog.e(TAG + ":: request upload media[" + inputFile.id + "] error >> " + error.text);
                    uploadFailed();
                }
            }
        });
    }

    @Override
    public void fileDidUploaded(String location, TLRPC.InputFile inputFile, TLRPC.InputEncryptedFile inputEncryptedFile, byte[] key, byte[] iv, long totalFileSize) {
        if (this.publish == null) {
            return;
        }
        // Each finished FileLoader upload still has to be registered with the moment server before
        // it counts.
        requestUploadMediaProtocol(inputFile);
    }

    @Override
    public void fileDidFailedUpload(String location, boolean isEncrypted) {
        if (this.publish == null) {
            return;
        }
        FileLog.e(TAG + ":: upload file[" + location + "] failed");
        // A single failed file fails the whole post; the files uploaded before it are not kept for
        // a retry.
        uploadFailed();
    }

    @Override
    public void fileUploadProgressChanged(String location, float progress, boolean isEncrypted) {
        if (this.publish == null) {
            return;
        }
        // Only the progress of the current file is stored; the re-posted PUBLISHING state lets
        // observers redraw it together with the part position.
        this.publish.setUploadPartProgress(progress);
        postNotificationPublishState(PublishState.PUBLISHING);
    }

    /**
     * The download callbacks of the delegate interface are left empty; only upload events drive
     * publishing.
     */
    @Override
    public void fileDidFailedLoad(String location, int canceled) {
    }

    @Override
    public void fileDidLoaded(String location, File finalFile, int mediaType) {
    }

    @Override
    public void fileLoadProgressChanged(String location, float progress) {
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.didUpdateConnectionState) {
            int state = ConnectionsManager.getInstance(UserConfig.selectedAccount).getConnectionState();
            if (state == ConnectionsManager.ConnectionStateConnected) {
                // Only a post parked in WAIT_NETWORK is restarted; failed posts wait for an
                // explicit retry.
                if (this.publish != null && this.publish.getPublishState() == PublishState.WAIT_NETWORK) {
                    startPublish();
                }
            }
        }
    }

    /**
     * Worker thread that uploads the queued media strictly one after another, waiting on the
     * manager's condition between files.
     */
    static class Uploader extends Thread {
        private DiscoverPublishManager publishManager;

        public Uploader(DiscoverPublishManager publishManager) {
            this.publishManager = publishManager;
        }

        @Override
        public void run() {
            // The flag is checked only between files, so a cleared flag takes effect after the
            // current wait returns.
            while (this.publishManager.isUploadRuning) {
                try {
                    PublishMedia publishMedia = publishManager.mUploadQueue.take();
                    // wait until the uploaded media is registered or the upload fails; the upload starts
                    // under the lock (its notify cannot come before the wait) and after the position moved
                    synchronized (publishManager.condition) {
                        publishManager.publish.setUploadPartPosition(publishManager.publish.getUploadPartPosition() + 1);
                        publishManager.mFileUploader.uploadFile(publishMedia.getPath(), false, false, 0,
                                publishManager.publish.getFileType() == FileType.FIE_TYPE_IMAGE ?
                                        ConnectionsManager.FileTypePhoto : ConnectionsManager.FileTypeVideo, true);
                        // When the last media has been taken, the flag is cleared now, so the loop
                        // exits right after this file is registered and then finishes the post.
                        if (publishManager.mUploadQueue.isEmpty()) {
                            publishManager.stopUploadThread();
                        }
                        publishManager.condition.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt from cancel ends the wait here; since cancel also cleared the
                    // flag, the loop then exits.
                    FileLog.e(e);
                }
            }
            // Runs on this worker thread after the loop; it sends the create request only if the
            // number of registered documents equals the part position.
            publishManager.uploadMediaFinish();
        }
    }
}
