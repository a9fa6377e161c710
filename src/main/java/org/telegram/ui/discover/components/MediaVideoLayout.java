/*
 * Shows one video post in the feed: a thumbnail, a container the shared VideoController plays
 * into, a volume badge, a countdown of the remaining time, and an error label. The constructor
 * builds these only when the message's first document is non-null; otherwise it adds just the
 * error label, so the view-based fields stay null. Playback starts from firstVisibleItemChange,
 * after which the controller calls back through the delegate methods (playLoading,
 * updatePlayerPosition, updateVolumeState, playError, release) to update the overlays. Taps go
 * through a GestureDetector: a single tap opens an advert link or toggles volume, and a double tap
 * replays.
 */
package org.telegram.ui.discover.components;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.common.base.Preconditions;

import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.meida.MediaScaleUtil;
import org.telegram.ui.discover.meida.MediaSize;
import org.telegram.ui.discover.observer.ViewRegisterEvent;
import org.telegram.ui.discover.video.VideoController;
import org.telegram.ui.discover.video.VideoController.VolumeState;
import org.telegram.ui.discover.video.VideoControllerDelegate;

import static org.telegram.messenger.AndroidUtilities.dp;
import static org.telegram.messenger.LocaleController.getString;

public class MediaVideoLayout extends FrameLayout implements ViewRegisterEvent, MediaWrapperLayout.MediaContentMeasure, VideoControllerDelegate {

    /**
     * Non-null once the constructor passes its check; read again by the tap handlers and
     * firstVisibleItemChange.
     */
    private MessageModel messageModel;
    /**
     * First entry of the message's documents, or null when the list is empty or that entry is
     * null; getMediaSize and firstVisibleItemChange branch on it.
     */
    private TLRPC.Document document;
    private BackupImageView thumbnailView;
    private AspectRatioFrameLayout aspectRatioFrameLayout;
    private ImageView volumeView;
    private TextView timeView;
    private TextView errorView;

    /**
     * Created on the first loading call and then reused, so repeated loading calls restart one
     * pulse rather than stacking animators.
     */
    private ObjectAnimator mLoadingAnimator;

    @SuppressLint("ClickableViewAccessibility")
    public MediaVideoLayout(Context context, MessageModel messageModel) {
        super(context);

        this.messageModel = messageModel;
        // The assignment above runs first, but a null model throws here before getDocuments is
        // reached.
        Preconditions.checkNotNull(messageModel);

        // Both early returns leave only the error label as a child, so getMediaSize later finds
        // document null and shows it.
        if (this.messageModel.getDocuments().isEmpty()) {
            addErrorView();
            return;
        }

        document = messageModel.getDocuments().get(0);

        if (null == document) {
            addErrorView();
            return;
        }

        thumbnailView = new BackupImageView(context);
        addView(thumbnailView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Only the first thumbnail is loaded, with the loading drawable as placeholder; without
        // thumbnails the placeholder is not set at all.
        if (null != document.thumbs && !document.thumbs.isEmpty()) {
            thumbnailView.setImage(document.thumbs.get(0).location,
                    "", "", new DiscoverThumbnailDrawable(getContext(), R.drawable.discover_video_loading), this);
        }

        // Added after the thumbnail, so the video surface the controller places here draws above
        // it.
        aspectRatioFrameLayout = new AspectRatioFrameLayout(context);
        aspectRatioFrameLayout.setBackgroundColor(Color.TRANSPARENT);
        addView(aspectRatioFrameLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        volumeView = new ImageView(context);
        int padding = dp(2);
        volumeView.setPadding(padding, padding, padding, padding);
        volumeView.setBackground(new RoundBackgroundDrawable(Color.parseColor("#B3000000"), dp(25)));
        addView(volumeView, LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.BOTTOM, 0, 0, 15, 15));
        // Starts with the icon for the controller's current global volume state, so a new item
        // matches what the user last chose.
        volumeView.setImageResource((VideoController.getInstance().getVolumeState() == VolumeState.OFF ? R.drawable.discover_volume_off : R.drawable.discover_volume_on));

        timeView = new TextView(context);
        timeView.setTextSize(14);
        timeView.setText("0:00");
        timeView.setTextColor(Color.WHITE);
        addView(timeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 0, 15, 15, 0));

        // Added last so the label draws above the thumbnail, video and badges when shown.
        addErrorView();

        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Adverts never touch playback on a single tap; they only open the advert URL.
                if (MediaVideoLayout.this.messageModel.isIs_advert()) {
                    Browser.openUrl(MediaVideoLayout.this.getContext(), MediaVideoLayout.this.messageModel.getAdvert_url());
                } else {
                    // The volume is toggled only when verifyPlay accepts this message.
                    if (VideoController.getInstance().verifyPlay(MediaVideoLayout.this.messageModel)) {
                        VideoController.getInstance().toggleVolume();
                    }

                }

                return super.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap replays under the same verifyPlay check, whether or not the post is
                // an advert.
                if (VideoController.getInstance().verifyPlay(MediaVideoLayout.this.messageModel)) {
                    VideoController.getInstance().replay();
                }

                return super.onDoubleTap(e);
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                return super.onDoubleTapEvent(e);
            }
        });

        // Clickable lets the default touch handling take the down event when the detector does
        // not, so the rest of the gesture still reaches the detector.
        setClickable(true);

        setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

    }

    private void addErrorView() {
        errorView = new TextView(getContext());
        errorView.setTextSize(12);
        errorView.setVisibility(GONE);
        errorView.setText(getString("DiscoverPlayerError", R.string.DiscoverPlayerError));
        errorView.setTextColor(Color.WHITE);
        addView(errorView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the label for a missing document and switches it from white to the theme's text color;
     * hiding it sets the color back to white.
     */
    private void documentIsNull(boolean isNull) {
        errorView.setVisibility(isNull ? VISIBLE : GONE);
        errorView.setTextColor(isNull ? Theme.getColor("windowBackgroundWhiteBlackText") : Color.WHITE);
    }

    @NonNull
    @Override
    public MediaSize getMediaSize() {
        if (null == document) documentIsNull(true);
        if (null == document) {
            return MediaScaleUtil.convertMediaSize(MediaSize.obtain(375, 200));
        }

        if (null == document.thumbs || document.thumbs.isEmpty()) {
            return MediaScaleUtil.convertMediaSize(MediaSize.obtain(375, 468));
        }

        return MediaScaleUtil.convertMediaSize(MediaScaleUtil.generatorMediaSize(document));
    }

    @Override
    public void firstVisibleItemChange(int oldFirstVisibleItem, int firstVisibleItem, int position) {
        // Playback starts only when this item's position has become the first visible item and a
        // document exists. A local media path, from the first local entry, takes priority over
        // streaming the document.
        if (firstVisibleItem == position && null != document) {
            if (null == messageModel.getLocalMedias() || messageModel.getLocalMedias().isEmpty()) {
                VideoController.getInstance().play(this, messageModel, document);
            } else {
                VideoController.getInstance().playLocalMedia(this, messageModel, messageModel.getLocalMedias().get(0).getPath());
            }
        }
    }

    @Override
    public <T extends FrameLayout> T getVideoContainerView() {
        return (T) aspectRatioFrameLayout;
    }

    @Override
    public void updateVolumeState(VolumeState volumeState) {
        if (volumeState == VolumeState.OFF) {
            volumeView.setImageResource(R.drawable.discover_volume_off);
        } else {
            volumeView.setImageResource(R.drawable.discover_volume_on);
        }
        // The badge is shown again here because loading and error states hide it.
        if (volumeView.getVisibility() != VISIBLE) {
            volumeView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void updatePlayerPosition(long duration, long position) {
        // Remaining time is divided by 1000 and truncated; for example a duration of 65000 with
        // position 4500 gives 60, shown as 1:00.
        int value = (int) ((duration - position) / 1000);
        timeView.setText(format(value));
    }


    @SuppressLint("ResourceType")
    @Override
    public void playLoading(boolean isComplete) {

        // Both loading and completion clear any earlier error label.
        if (errorView.getVisibility() != GONE) {
            errorView.setVisibility(GONE);
        }

        if (isComplete) {
            volumeView.setVisibility(VISIBLE);
            // Stops the pulse only if it is running, then fades the time text back to full opacity
            // over 600 ms. Cancelling the view's pending fade first keeps a second completion from
            // starting a competing animation.
            if (null != mLoadingAnimator && mLoadingAnimator.isRunning()) {
                mLoadingAnimator.end();
                mLoadingAnimator.cancel();
            }
            timeView.animate().cancel();
            timeView.animate().alpha(1f).setDuration(600).start();
        } else {
            // Not loaded: the time text pulses between alpha 1 and 0.2, reversing every 600 ms
            // with no end, while the volume badge is hidden.
            if (null == mLoadingAnimator) {
                mLoadingAnimator = ObjectAnimator.ofFloat(timeView, View.ALPHA, 1.f, 0.2f);
                mLoadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mLoadingAnimator.setDuration(600l);
                mLoadingAnimator.setRepeatMode(ValueAnimator.REVERSE);
                mLoadingAnimator.setInterpolator(new LinearInterpolator());
            }
            if (!mLoadingAnimator.isRunning()) {
                mLoadingAnimator.start();
            }
            volumeView.setVisibility(GONE);
        }
    }

    @Override
    public void release() {
        // Makes the thumbnail visible again and stops the pulse; the time text keeps whatever
        // alpha the pulse had reached.
        thumbnailView.setVisibility(VISIBLE);
        if (null != mLoadingAnimator) {
            mLoadingAnimator.cancel();
        }
    }

    // Formats remaining seconds as m:ss; an hour or more shows 0:00.
    private String format(int second) {
        if (second < 60) {
            return "0:" + (second < 10 ? "0" + second : String.valueOf(second));
        }

        // For example 125 seconds gives minute 2 and rest 5, formatted as 2:05.
        if (second >= 60 && second < 3600) {
            int minute = second / 60;
            int rest = second % 60;
            return minute + ":" + (rest < 10 ? "0" + rest : String.valueOf(rest));
        }

        return "0:00";
    }

    @Override
    public void playError() {
        // The error label appears with the color it last had; documentIsNull may have set it to
        // the theme color.
        volumeView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }
}
