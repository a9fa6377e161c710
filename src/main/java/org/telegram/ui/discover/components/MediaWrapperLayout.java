/*
 * Hosts the media of one post and sizes itself to that media. After attachMessage and
 * attachDiscoverType, init clears earlier children and adds one child: a review-failed error on a
 * profile page, a video or photo layout when the message has documents of a supported type, or an
 * unsupported-type error. onMeasure then asks that first child, if it implements
 * MediaContentMeasure, for an exact width and height. init also hands the photo and video layouts,
 * either of which may be null, to the given register callback.
 */
package org.telegram.ui.discover.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chahinem.pageindicator.PageIndicator;
import com.google.common.base.Preconditions;

import org.telegram.messenger.R;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.Status;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.meida.MediaSize;
import org.telegram.ui.discover.observer.ViewRegisterWrapperEvent;

import static org.telegram.messenger.LocaleController.getString;

public class MediaWrapperLayout extends FrameLayout {

    private MessageModel messageModel;
    private DiscoverType discoverType;
    private MediaPhotoLayout photoLayout;
    private MediaVideoLayout videoLayout;

    public MediaWrapperLayout(@NonNull Context context) {
        super(context);
    }

    public MediaWrapperLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() <= 0) {
            return;
        }

        View view = getChildAt(0);

        if (null == view || !(view instanceof MediaWrapperLayout.MediaContentMeasure)) {
            return;
        }

        MediaWrapperLayout.MediaContentMeasure mediaContentMeasure = (MediaWrapperLayout.MediaContentMeasure) view;
        MediaSize mediaSize = mediaContentMeasure.getMediaSize();

        if (null == mediaSize) {
            return;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(mediaSize.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mediaSize.getHeight(), MeasureSpec.EXACTLY));
    }

    /**
     * Reflects only the most recent init, which resets both layout fields.
     */
    public boolean isPhoto() {
        return null != photoLayout;
    }

    /**
     * Does nothing for video or error content; call it after init, since init clears photoLayout.
     */
    public void attachIndicator(PageIndicator indicator) {
        if (null != photoLayout) {
            photoLayout.attach(indicator);
        }
    }

    public void attachMessage(MessageModel messageModel) {
        // The field is set before the null check, so a null argument still replaces the stored
        // model before the exception.
        this.messageModel = messageModel;
        Preconditions.checkNotNull(messageModel);
    }

    public void attachDiscoverType(DiscoverType discoverType) {
        this.discoverType = discoverType;
    }

    /**
     * Requires attachMessage first, since messageModel is read without a check; discoverType may
     * be unset, in which case the profile branch is skipped.
     */
    public void init(ViewRegisterWrapperEvent viewRegisterWrapperEvent) {
        photoLayout = null;
        videoLayout = null;
        removeAllViews();

        // A profile item that failed review returns early, so register is never called for it.
        if (discoverType == DiscoverType.PROFILE && messageModel.getStatus() == Status.STATUS_NOT_PASSED) {
            MediaErrorLayout mediaErrorLayout = new MediaErrorLayout(getContext());
            addView(mediaErrorLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            mediaErrorLayout.setErrorInfo(getString("DiscoverReviewFailed", R.string.DiscoverReviewFailed));
            return;
        }

        if (messageModel.getFile_type() == FileType.FIE_TYPE_VIDEO) {
            if (messageModel.getDocuments().isEmpty()) {
                generatorMediaErrorLayout();
            } else {
                videoLayout = new MediaVideoLayout(getContext(), messageModel);

                addView(videoLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
        } else if (messageModel.getFile_type() == FileType.FIE_TYPE_IMAGE) {
            if (messageModel.getDocuments().isEmpty()) {
                generatorMediaErrorLayout();
            } else {
                photoLayout = new MediaPhotoLayout(getContext(), messageModel);
                addView(photoLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            }
        } else {
            generatorMediaErrorLayout();
        }

        // Both fields are passed even when null, for example when an error layout was added
        // instead.
        viewRegisterWrapperEvent.register(photoLayout);
        viewRegisterWrapperEvent.register(videoLayout);
    }

    public void generatorMediaErrorLayout() {
        MediaErrorLayout mediaErrorLayout = new MediaErrorLayout(getContext());
        addView(mediaErrorLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        mediaErrorLayout.setErrorInfo(getString("DiscoverNotSupportMediaType", R.string.DiscoverNotSupportMediaType));
    }

    public interface MediaContentMeasure {
        @NonNull
        MediaSize getMediaSize();
    }
}
