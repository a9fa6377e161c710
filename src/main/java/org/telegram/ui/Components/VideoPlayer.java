package org.telegram.ui.Components;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.TextureView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.video.VideoSize;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLoader;
import org.telegram.tgnet.TLRPC;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/** ExoPlayer behind the video views; a cloudchat:// stream plays the document's file once FileLoader has it. */
public class VideoPlayer implements Player.Listener {

    public interface VideoPlayerDelegate {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();

        boolean onSurfaceDestroyed(SurfaceTexture surfaceTexture);

        void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture);
    }

    /**
     * Milliseconds open() waits for the file; with a check every 50ms that comes to about 600
     * checks.
     */
    private static final long STREAM_TIMEOUT = 30000;

    private ExoPlayer player;
    private VideoPlayerDelegate delegate;
    /**
     * Set once preparePlayer has handed the source to the player, which may still be loading.
     */
    private boolean playerPrepared;

    public VideoPlayer() {
        player = new ExoPlayer.Builder(ApplicationLoader.applicationContext).build();
        player.addListener(this);
    }

    public void setDelegate(VideoPlayerDelegate videoPlayerDelegate) {
        delegate = videoPlayerDelegate;
    }

    public void setTextureView(TextureView texture) {
        player.setVideoTextureView(texture);
    }

    public void preparePlayer(Uri uri, String type) {
        // Each load gets a new StreamDataSource around a fresh DefaultDataSource; false keeps
        // redirects from switching between http and https.
        DataSource.Factory factory = () -> new StreamDataSource(new DefaultDataSource(ApplicationLoader.applicationContext, false));
        player.setMediaSource(new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri)));
        player.prepare();
        playerPrepared = true;
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public boolean isPlayerPrepared() {
        return playerPrepared;
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    /**
     * Reports play-when-ready rather than actual playback, so it stays true while buffering or at
     * the end.
     */
    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public void seekTo(long positionMs) {
        // C.TIME_UNSET is mapped to 0, the start.
        player.seekTo(positionMs == C.TIME_UNSET ? 0 : positionMs);
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (delegate != null) {
            // The play-when-ready flag is read when the event arrives, so the delegate gets both
            // values in one call.
            delegate.onStateChanged(player.getPlayWhenReady(), playbackState);
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (delegate != null) {
            delegate.onError(error);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        if (delegate != null) {
            delegate.onVideoSizeChanged(videoSize.width, videoSize.height, videoSize.unappliedRotationDegrees, videoSize.pixelWidthHeightRatio);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        if (delegate != null) {
            delegate.onRenderedFirstFrame();
        }
    }

    /** Reads cloudchat:// streams from the document's cache file, waiting until FileLoader has fetched it. */
    private static class StreamDataSource implements DataSource {

        private final DataSource upstream;

        StreamDataSource(DataSource upstream) {
            this.upstream = upstream;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            Uri uri = dataSpec.uri;
            if ("cloudchat".equals(uri.getScheme())) {
                TLRPC.TL_document document = new TLRPC.TL_document();
                // The id and dc query parameters are required: a missing or non-numeric one makes
                // open() throw NumberFormatException.
                document.id = Long.parseLong(uri.getQueryParameter("id"));
                document.dc_id = Integer.parseInt(uri.getQueryParameter("dc"));
                document.file_name = uri.getQueryParameter("name");
                // Only these three fields are set, and the cache path is derived from them.
                File file = FileLoader.getPathToAttach(document);
                long deadline = System.currentTimeMillis() + STREAM_TIMEOUT;
                // Polling blocks the thread that called open() until the file exists or the
                // deadline passes; the IOException thrown after the deadline reaches ExoPlayer as
                // a load error.
                while (!file.exists()) {
                    if (System.currentTimeMillis() > deadline) {
                        throw new IOException("stream not loaded: " + file.getName());
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        // The interrupt becomes an IOException because open() may only throw that.
                        throw new IOException(e);
                    }
                }
                // Only the URI changes: the request's position and length are kept, and
                // DefaultDataSource then reads a local file.
                dataSpec = dataSpec.withUri(Uri.fromFile(file));
            }
            // URIs with any other scheme reach the upstream source unchanged.
            return upstream.open(dataSpec);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            return upstream.read(buffer, offset, length);
        }

        @Override
        public Uri getUri() {
            return upstream.getUri();
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return upstream.getResponseHeaders();
        }

        @Override
        public void addTransferListener(TransferListener transferListener) {
            upstream.addTransferListener(transferListener);
        }

        @Override
        public void close() throws IOException {
            upstream.close();
        }
    }
}
