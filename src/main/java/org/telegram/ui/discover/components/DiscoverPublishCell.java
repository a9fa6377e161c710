/*
 * Fixed 100 by 100 dp cell that previews one Publish.PublishMedia. Three stacked children share
 * the frame: a BackupImageView, an ImageView that Glide loads the preview into, and a centred play
 * icon hidden until setMedia. setMedia shows the play icon and loads the cover path, or the media
 * path when the cover is empty. setPictureMedia loads the file at the media path with no play
 * icon. Both hide the BackupImageView, whose ImageReceiver stays reachable through
 * getThumbnailView.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ImageReceiver;
import org.telegram.messenger.R;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.Publish;

public class DiscoverPublishCell extends FrameLayout {

    private BackupImageView mThumbnailView;

    private ImageView mPictureThumbnailView;

    private ImageView mPlayerView;

    private Publish.PublishMedia media;

    public DiscoverPublishCell(Context context) {
        super(context);
        init();
    }

    private void init() {
        mThumbnailView = new BackupImageView(getContext());
        addView(mThumbnailView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPictureThumbnailView = new ImageView(getContext());
        // CENTER shows the loaded image unscaled, centred and cropped to the cell.
        mPictureThumbnailView.setScaleType(ImageView.ScaleType.CENTER);
        addView(mPictureThumbnailView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPlayerView = new ImageView(getContext());
        mPlayerView.setImageResource(R.drawable.discover_play_little);
        mPlayerView.setVisibility(GONE);
        addView(mPlayerView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public Publish.PublishMedia getMedia() {
        return media;
    }

    public void setMedia(Publish.PublishMedia media) {
        this.media = media;
        // A null media is stored, but the views stay as they were.
        if (media != null) {
            mThumbnailView.setVisibility(GONE);
            mPlayerView.setVisibility(VISIBLE);
            mPictureThumbnailView.setVisibility(VISIBLE);
            // Glide is bound to the application context, so the load is not tied to an activity's
            // lifecycle.
            Glide.with(ApplicationLoader.applicationContext).load(TextUtils.isEmpty(media.getCoverPath()) ? media.getPath() : media.getCoverPath()).into(mPictureThumbnailView);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, and the cell is always measured at 100 dp square.
        int width = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(100), MeasureSpec.EXACTLY);
        super.onMeasure(width, height);
    }

    public ImageReceiver getThumbnailView() {
        return mThumbnailView.getImageReceiver();
    }

    public void setPictureMedia(Publish.PublishMedia media) {
        this.media = media;
        if (media != null) {
            mThumbnailView.setVisibility(GONE);
            mPlayerView.setVisibility(GONE);
            mPictureThumbnailView.setVisibility(VISIBLE);
            // Here the path is wrapped in a File, while setMedia passes the path string straight
            // to Glide.
            Glide.with(ApplicationLoader.applicationContext).load(new File(media.getPath())).into(mPictureThumbnailView);
        }
    }

}
