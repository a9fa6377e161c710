/*
 * A single shared player that shows one video at a time inside the container of whichever delegate
 * last asked to play. play and playLocalMedia release the previous delegate and move the one
 * shared TextureView into the new delegate's AspectRatioFrameLayout. They then start a looping
 * VideoPlayer, either from a cloudchat URI built from a document or from a local file. Player
 * callbacks and a one-second handler loop report loading state, errors, aspect ratio and position
 * back to the delegate. stop and resume pause and rebuild the current source. Volume is muted on
 * the first start and afterwards keeps the last toggled state.
 */
package org.telegram.ui.discover.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.common.base.Preconditions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.VideoPlayer;
import org.telegram.ui.discover.api.model.MessageModel;

public class VideoController {

    /**
     * Created lazily by getInstance. It is volatile so that a thread reading it outside the lock
     * sees a fully built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VideoController controller;
    /**
     * Set only by init and held weakly, so it does not keep an Activity alive. getContext falls
     * back to other sources once it is cleared.
     */
    @SuppressLint("StaticFieldLeak")
    private static WeakReference<Context> contextWeakReference;
    private VideoPlayer videoPlayer;
    /**
     * The delegate whose container currently holds textureView. play and playLocalMedia do nothing
     * when called again with an equal delegate.
     */
    private VideoControllerDelegate playDelegate;
    private TLRPC.Document document;
    /**
     * At most one of document and filePath is set by the play methods. resume tries document
     * first, then filePath.
     */
    private String filePath;
    private Uri uri;
    private TextureView textureView;
    /**
     * Set by stop only when it paused a playing video. resume restarts only while it is true, and
     * preparePlay and release clear it.
     */
    private boolean isKeepPlay;
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private float currentAspectRatioFrameLayoutRatio;
    private int currentAspectRatioFrameLayoutRotation;
    private MessageModel messageModel;
    /**
     * True until the first start, which forces the volume to muted. After that, setDefaultVolume
     * reapplies the volume state instead.
     */
    private boolean isSetDefaultVolume = true;
    private VolumeState volume = VolumeState.OFF;
    private final static String TAG = "VideoController";

    public enum VolumeState {
        OFF, ON;
    }

    /**
     * Each message reports the position and then posts itself again one second later, so one send
     * starts a loop that runs until removeMessages(0). The no-argument Handler binds to the Looper
     * of the thread that first builds the controller.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyPlayerPosition();
            sendEmptyMessageDelayed(0, 1000);
        }
    };

    private VideoController() {
        initlizate();
    }

    private void initlizate() {
        // With no context yet, nothing is created and videoPlayer stays null. init, play and
        // playLocalMedia call this again while videoPlayer is null.
        if (getContext() == null) return;
        textureView = new TextureView(getContext());
        videoPlayer = new VideoPlayer();
        videoPlayer.setDelegate(new VideoPlayer.VideoPlayerDelegate() {
            @Override
            public void onStateChanged(boolean playWhenReady, int playbackState) {
                if (videoPlayer == null) {
                    return;
                }
                // The screen is kept on while the player is buffering or ready, and the flag is
                // cleared when it is idle or ended. A context that is not an Activity fails the
                // cast, and the exception is only logged.
                if (playbackState == ExoPlayer.STATE_ENDED || playbackState == ExoPlayer.STATE_IDLE) {
                    try {
                        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                } else {
                    try {
                        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } catch (Exception e) {
                        FileLog.e(e);
                    }
                }

                // READY reports true and BUFFERING reports false, so the delegate's flag means the
                // media is loaded.
                if (playbackState == ExoPlayer.STATE_READY) {
                    if (playDelegate != null) {
                        playDelegate.playLoading(true);
                    }
                } else if (playbackState == ExoPlayer.STATE_BUFFERING) {
                    if (playDelegate != null) {
                        playDelegate.playLoading(false);
                    }
                } else if (!videoPlayer.isPlaying()) {
                }
            }

            @Override
            public void onError(Exception e) {
                if (playDelegate != null) {
                    playDelegate.playError();
                }
                FileLog.e(e);
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                currentAspectRatioFrameLayoutRotation = unappliedRotationDegrees;
                // Width and height are swapped unless the video is rotated 90 or 270 degrees.
                // Example: 1920x1080 at rotation 0 with pixel ratio 1 gives 1920/1080, about
                // 1.778. A zero width gives a ratio of 1.
                if (unappliedRotationDegrees != 90 && unappliedRotationDegrees != 270) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                currentAspectRatioFrameLayoutRatio = width == 0 ? 1 : (height * pixelWidthHeightRatio) / width;
                if (aspectRatioFrameLayout != null) {
                    aspectRatioFrameLayout.setAspectRatio(currentAspectRatioFrameLayoutRatio, currentAspectRatioFrameLayoutRotation);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }
        });
        // The player renders into this one TextureView, which is moved between delegates'
        // containers instead of being recreated.
        videoPlayer.setTextureView(textureView);
    }


    private Context getContext() {
       // Lookup order: the context given to init while it is still alive, then the current
       // delegate's container context, then ApplicationLoader.mActivity.
       if (contextWeakReference != null && contextWeakReference.get() != null) return contextWeakReference.get();
       return playDelegate!=null?playDelegate.getVideoContainerView().getContext():ApplicationLoader.mActivity.get();
    }

    public static VideoController getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the inner
        // check stops two threads from both building one.
        if (controller == null) {
            synchronized (VideoController.class) {
                if (controller == null) {
                    controller = new VideoController();
                }
            }
        }
        return controller;
    }

    public static void init(Context context){
        // Only the first context passed is stored. Later calls never replace it, even after the
        // reference has been cleared.
        if (contextWeakReference == null) {
            contextWeakReference =new WeakReference<>(context);
        }
        if (getInstance().videoPlayer == null) {
            getInstance().initlizate();
        }
    }

    public boolean verifyPlay(MessageModel model) {
        // True only when a video has been started for a model equal to the given one. A null on
        // either side gives false.
        if (model == null || messageModel == null || !messageModel.equals(model)) {
            return false;
        }
        return true;
    }

    public void play(VideoControllerDelegate delegate, MessageModel model, TLRPC.Document document) {
        if (delegate == null) {
            return;
        }
        // A new delegate replaces the old one, and the old one is released first. An equal
        // delegate returns at once, so a repeated call neither restarts nor switches the source.
        if (playDelegate == null) {
            playDelegate = delegate;
            if (videoPlayer == null) {
                initlizate();
            }
        } else if (!playDelegate.equals(delegate)) {
            if (playDelegate != null) {
                playDelegate.release();
            }
            playDelegate = delegate;
            if (videoPlayer == null) {
                initlizate();
            }
        } else {
            return;
        }
        // Order matters: the player is paused and the texture is detached from its old parent
        // before being added to the new container. Android allows a View only one parent, so
        // addView would throw otherwise.
        tryPause();
        removeTextureView();
        addTextureView();
        preparePlay();
        // startPlay requires document to be non-null. A null here throws NullPointerException
        // after the delegate has already been switched.
        this.document = document;
        filePath = null;
        messageModel = model;
        startPlay();
    }

    public void playLocalMedia(VideoControllerDelegate delegate, MessageModel model, String filePath) {
        if (delegate == null) {
            return;
        }
        if (playDelegate == null) {
            playDelegate = delegate;
            if (videoPlayer == null) {
                initlizate();
            }
        } else if (!playDelegate.equals(delegate)) {
            if (playDelegate != null) {
                playDelegate.release();
            }
            playDelegate = delegate;
            if (videoPlayer == null) {
                initlizate();
            }
        } else {
            return;
        }
        tryPause();
        removeTextureView();
        addTextureView();
        preparePlay();
        this.filePath = filePath;
        // Clearing document makes resume choose the local file.
        document = null;
        messageModel = model;
        startPlayLocalMedia();
    }

    public boolean isPlay(VideoControllerDelegate delegate) {
        return playDelegate != null && playDelegate.equals(delegate);
    }

    public void tryPause(){
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    private void preparePlay(){
        // Clearing the flag stops a pending resume from restarting this source a second time.
        isKeepPlay = false;
        if (textureView.getVisibility() != View.VISIBLE) {
            textureView.setVisibility(View.VISIBLE);
        }
    }

    private void startPlayLocalMedia() {
        Preconditions.checkNotNull(filePath);
        // The file loops endlessly. Position updates start and the volume policy is applied once
        // playback begins.
        videoPlayer.preparePlayer(Uri.fromFile(new File(filePath)), "other");
        videoPlayer.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
        videoPlayer.play();
        handler.sendEmptyMessage(0);
        setDefaultVolume();
    }

    private void startPlay() {
        Preconditions.checkNotNull(document);
        try {
            // The FileLoader tag goes into the rid parameter. loadFile starts fetching the
            // document with this controller as its parent object.
            int tag = FileLoader.getInstance(UserConfig.selectedAccount).getFileReference(this);
            FileLoader.getInstance(UserConfig.selectedAccount).loadFile(document, this, 1, 0);
            // Account, id, hash, data centre, size, URL-encoded MIME type and name, and the hex of
            // file_reference are carried as query parameters. A missing reference is written as an
            // empty hex string.
            String ref = "?account=" + UserConfig.selectedAccount +
                    "&id=" + document.id +
                    "&hash=" + document.access_hash +
                    "&dc=" + document.dc_id +
                    "&size=" + document.size +
                    "&mime=" + URLEncoder.encode(document.mime_type, "UTF-8") +
                    "&rid=" + tag +
                    "&name=" + URLEncoder.encode(FileLoader.getDocumentFileName(document), "UTF-8") +
                    "&reference=" + Utilities.bytesToHex(document.file_reference != null ? document.file_reference : new byte[0]);
            uri = Uri.parse("cloudchat://" + document.file_name + ref);
        } catch (Exception e) {
        }
        videoPlayer.preparePlayer(uri, "concatenatingMediaSource");
        videoPlayer.getPlayer().setRepeatMode(Player.REPEAT_MODE_ALL);
        // Loops endlessly, and the video is scaled to fill the surface, cropping any overflow.
        videoPlayer.getPlayer().setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        videoPlayer.play();
        handler.sendEmptyMessage(0);
        setDefaultVolume();
    }

    public void resume() {
        // Runs only after stop paused a playing video. The surface is reattached and the source is
        // prepared again from document, or else from filePath.
        if (videoPlayer != null && !videoPlayer.isPlaying() && isKeepPlay) {
            isKeepPlay = false;
            try {
                removeTextureView();
                addTextureView();
                preparePlay();
                if (document != null) {
                    startPlay();
                } else if (!TextUtils.isEmpty(filePath)) {
                    startPlayLocalMedia();
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
            handler.sendEmptyMessage(0);
        }
    }

    public void stop() {
        // Acts only on a prepared player that is playing. It marks the video for resume and ends
        // the position loop.
        if (videoPlayer != null && videoPlayer.isPlayerPrepared() && videoPlayer.isPlaying()) {
            isKeepPlay = true;
            videoPlayer.pause();
            handler.removeMessages(0);
        }
    }

    /**
     * Drops the delegate (notifying it first), the source and the model, so verifyPlay returns
     * false and resume does nothing. The player and textureView are kept for reuse.
     */
    public void release() {
        tryPause();
        if (videoPlayer != null && videoPlayer.isPlayerPrepared() && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            handler.removeMessages(0);
        }
        if (playDelegate != null) {
            playDelegate.release();
            playDelegate = null;
        }
        document = null;
        filePath = null;
        messageModel = null;
        isKeepPlay = false;
    }
    public void replay() {
        // Seeks only while playing. A paused or stopped player is left alone.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.seekTo(C.TIME_UNSET);
        }
    }

    /**
     * Switches between volume 1 and 0 and reports the change. It needs videoPlayer to be non-null.
     * The chosen state carries over to later videos through setDefaultVolume.
     */
    public void toggleVolume(){
        if (volume == VolumeState.OFF) {
            videoPlayer.setVolume(1.0f);
            volume = VolumeState.ON;
        } else {
            videoPlayer.setVolume(0.0f);
            volume = VolumeState.OFF;
        }
        notifyVolumeChangeDelegate();
    }

    public VolumeState getVolumeState() {
        return volume;
    }

    /**
     * Example: the first video ever starts muted. After the user toggles to ON, the next video
     * starts at volume 1, and the delegate is told the state each time.
     */
    private void setDefaultVolume() {
        if (isSetDefaultVolume) {
            isSetDefaultVolume = false;
            videoPlayer.setVolume(0.0F);
            volume = VolumeState.OFF;
            notifyVolumeChangeDelegate();
        } else {
            if (volume == VolumeState.OFF) {
                videoPlayer.setVolume(0f);
                volume = VolumeState.OFF;
            } else {
                videoPlayer.setVolume(1f);
                volume = VolumeState.ON;
            }
            notifyVolumeChangeDelegate();
        }
    }

    private void notifyVolumeChangeDelegate() {
        if (playDelegate != null) {
            playDelegate.updateVolumeState(volume);
        }
    }

    private void notifyPlayerPosition(){
        // Runs only with a prepared player and a delegate. Duration and position come from
        // ExoPlayer in milliseconds, and duration may be C.TIME_UNSET while unknown.
        if (videoPlayer != null && videoPlayer.isPlayerPrepared()){
            if (playDelegate != null) {
                playDelegate.updatePlayerPosition(videoPlayer.getPlayer().getDuration(), videoPlayer.getPlayer().getCurrentPosition());
            }
        }
    }

    private void removeTextureView() {
        // Takes the texture out of whatever parent holds it, so it can be added to another
        // container. Without a delegate or a parent, this does nothing.
        if (playDelegate != null && textureView != null) {
            ViewGroup parent = (ViewGroup) textureView.getParent();
            if (parent == null) {
                return;
            }
            int index = parent.indexOfChild(textureView);
            if (index >= 0) {
                parent.removeViewAt(index);
            }
        }
    }

    private void addTextureView() {
        // A non-opaque texture lets what lies behind it show through transparent pixels. The
        // container is set to fill mode, and the texture fills it centred.
        if (playDelegate != null && textureView != null) {
            textureView.setOpaque(false);
            aspectRatioFrameLayout = playDelegate.getVideoContainerView();
            aspectRatioFrameLayout.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
            aspectRatioFrameLayout.addView(textureView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        }
    }
}
