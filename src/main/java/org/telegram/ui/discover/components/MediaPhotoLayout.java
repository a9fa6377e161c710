/*
 * Shows a message's images either as one zoomable picture or as a swipeable ViewPager of pictures.
 * Local files from getLocalMedias are used when there are any; otherwise the last thumbnail of
 * each document is used. With two or more pages, an "n/total" badge is added, and a Handler fades
 * it out over 500 ms six seconds after the last page change or firstVisibleItemChange; each of
 * those events shows the badge again and restarts the countdown. For adverts, a tap opens the
 * advert URL. The context must be a LaunchActivity because every image registers with Zoomy
 * through it.
 */
package org.telegram.ui.discover.components;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.chahinem.pageindicator.PageIndicator;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.discover.Publish;
import org.telegram.ui.discover.adapters.PhotoViewPagerAdapter;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.components.zoomy.Zoomy;
import org.telegram.ui.discover.meida.MediaScaleUtil;
import org.telegram.ui.discover.meida.MediaSize;
import org.telegram.ui.discover.observer.ViewRegisterEvent;
import org.telegram.ui.discover.video.VideoController;

public class MediaPhotoLayout extends FrameLayout implements ViewRegisterEvent, MediaWrapperLayout.MediaContentMeasure {
    private ViewPager viewPager;
    private TextView indicatorView;
    private ObjectAnimator animator;
    private List<BackupImageView> views;
    private MessageModel messageModel;
    private Handler handler;
    /**
     * Milliseconds between the last page or visibility event and the badge fade.
     */
    private static final int TIMEOUT = 6000;
    private List<TLRPC.Document> documents;

    public MediaPhotoLayout(Context context, MessageModel message) {
        super(context);
        views = new ArrayList<>();
        messageModel = message;
        // Checks before getDocuments is called, so a null message fails here.
        Preconditions.checkNotNull(message);
        documents = messageModel.getDocuments();
        initLayout();
    }

    private void initLayout() {
        // Only advert messages react to taps; for other messages this listener does nothing.
        View.OnClickListener listener = view -> {
            if (messageModel.isIs_advert()) {
                Browser.openUrl(getContext(), messageModel.getAdvert_url());
            }
        };
        // Either count being 1 picks the single-view branch. Example: 2 local files and 1 document
        // show only the first local file, because the local list is not empty.
        if (messageModel.getLocalMedias().size() == 1 || documents.size() == 1) {
            BackupImageView view = new BackupImageView(getContext());
            if (messageModel.getLocalMedias().isEmpty()) {
                TLRPC.Document document = documents.get(0);
                // When the only document has no thumbnails, the method returns with no child and
                // no click listener added.
                if (document.thumbs.isEmpty()) {
                    return;
                }
                TLRPC.PhotoSize thumb;
                if (document.thumbs.size() == 1) {
                    thumb = document.thumbs.get(0);
                } else {
                    // Takes the last entry in thumbs; with a single entry that is index 0 as well.
                    thumb = document.thumbs.get(document.thumbs.size() - 1);
                }
                view.setImage(
                        thumb.location, "", "",
                        new DiscoverThumbnailDrawable(getContext(), R.drawable.discover_picture_loading),
                        this);
                //注册图片缩放
                new Zoomy.Builder((LaunchActivity) getContext()).target(view).register();
            } else {
                view.setImage(
                        messageModel.getLocalMedias().get(0).getPath(), "",
                        new DiscoverThumbnailDrawable(getContext(), R.drawable.discover_picture_loading));
                //注册图片缩放
                new Zoomy.Builder((LaunchActivity) getContext()).target(view).register();
            }
            addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            // The listener goes on the layout itself rather than the image. For adverts,
            // onInterceptTouchEvent routes touches here.
            setOnClickListener(listener);
        } else {
            viewPager = new ViewPager(getContext());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Stop, show, update, then start: the badge reappears at full opacity with the
                    // new index, and only one hide stays pending.
                    stopCountdownTask();
                    showIndicator();
                    updateIndicator();
                    startCountdownTask();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            if (messageModel.getLocalMedias().isEmpty()) {
                for (int i = 0; i < documents.size(); i++) {
                    TLRPC.Document document = documents.get(i);
                    // Documents without thumbnails are skipped, so views can hold fewer entries
                    // than documents, and the badge total counts views.
                    if (!document.thumbs.isEmpty()) {
                        BackupImageView view = new BackupImageView(getContext());
                        TLRPC.PhotoSize thumb;
                        if (document.thumbs.size() == 1) {
                            thumb = document.thumbs.get(0);
                        } else {
                            thumb = document.thumbs.get(document.thumbs.size() - 1);
                        }
                        view.setImage(
                                thumb.location, "", "",
                                new DiscoverThumbnailDrawable(getContext(), R.drawable.discover_picture_loading),
                                this);
                        //注册图片缩放
                        new Zoomy.Builder((LaunchActivity) getContext()).target(view).register();
                        views.add(view);
                        view.setClickable(true);
                        view.setOnClickListener(listener);
                        view.setOnTouchListener((v, event) -> false);
                    }
                }
            } else {
                for (Publish.PublishMedia publishMedia : messageModel.getLocalMedias()) {
                    BackupImageView view = new BackupImageView(getContext());
                    view.setImage(
                            publishMedia.getPath(), "",
                            new DiscoverThumbnailDrawable(getContext(), R.drawable.discover_picture_loading));
                    //注册图片缩放
                    new Zoomy.Builder((LaunchActivity) getContext()).target(view).register();
                    views.add(view);
                    view.setClickable(true);
                    view.setOnClickListener(listener);
                    view.setOnTouchListener((v, event) -> false);
                }
            }
            // The adapter gets the list only after every page view has been added.
            viewPager.setAdapter(new PhotoViewPagerAdapter(views));
            addView(viewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            // Must come after views is filled, since the countdown setup checks its size.
            initCountdownTask();
        }

    }

    /**
     * Does nothing for the single-image layout, which has no pager.
     */
    public void attach(PageIndicator pageIndicator) {
        if (viewPager != null) {
            pageIndicator.attachTo(viewPager);
        }
    }

    private void initCountdownTask() {
        // With 0 or 1 page, no handler or badge is created, so every countdown and badge method
        // returns early.
        if (views.size() <= 1) {
            return;
        }
        // Handler() binds to the looper of the constructing thread. Any message it receives hides
        // the badge.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                hideIndicator();
                super.handleMessage(msg);
            }
        };
        indicatorView = new TextView(getContext());
        indicatorView.setTextColor(Color.WHITE);
        indicatorView.setIncludeFontPadding(false);
        indicatorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        indicatorView.setGravity(Gravity.CENTER);
        indicatorView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        indicatorView.setBackground(new RoundBackgroundDrawable(Color.parseColor("#4D000000")));
        // A 36 x 20 dp badge in the bottom-left corner, 15 dp from the left edge and 10 dp from
        // the bottom.
        addView(indicatorView, LayoutHelper.createFrame(36, 20f, Gravity.BOTTOM | Gravity.LEFT, 15, 0, 0, 10));
        updateIndicator();
        startCountdownTask();
    }

    private void updateIndicator() {
        if (indicatorView != null) {
            // Example: current item 2 of 5 views shows "3/5".
            indicatorView.setText((viewPager.getCurrentItem() + 1) + "/" + views.size());
        }
    }

    private void startCountdownTask() {
        if (handler == null) {
            return;
        }
        // Clearing first keeps at most one hide queued; two page changes 2 s apart hide the badge
        // 6 s after the second.
        stopCountdownTask();
        handler.sendEmptyMessageDelayed(0, TIMEOUT);
    }

    private void stopCountdownTask() {
        if (handler == null) {
            return;
        }
        handler.removeMessages(0);
    }

    private void hideIndicator() {
        if (indicatorView == null) {
            return;
        }
        // Built once on first use and reused for every later fade.
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(indicatorView, View.ALPHA, 1, 0);
            animator.setDuration(500);
        }
        // A running fade is ended before start, so each fade begins again from full opacity.
        if (animator.isRunning()) {
            animator.end();
            animator.cancel();
        }
        animator.start();
    }

    private void showIndicator() {
        if (indicatorView == null) {
            return;
        }
        indicatorView.setAlpha(1);
    }

    @Override
    public MediaSize getMediaSize() {
        // Uses the first document's size when it has thumbnails; otherwise, including local-only
        // media with no documents, falls back to 375 x 200.
        if (!documents.isEmpty()) {
            if (!documents.get(0).thumbs.isEmpty()) {
                return MediaScaleUtil.convertMediaSize(MediaScaleUtil.generatorMediaSize(documents.get(0)));
            }
        }
        return MediaScaleUtil.convertMediaSize(MediaSize.obtain(375, 200));
    }

    @Override
    public void firstVisibleItemChange(int preFirstVisible, int curFirstVisible, int position) {
        // Acts only when curFirstVisible equals this layout's position. It then releases
        // VideoController and restarts the badge countdown.
        if (curFirstVisible != position) {
            return;
        }
        VideoController.getInstance().release();
        //倒计时
        stopCountdownTask();
        showIndicator();
        startCountdownTask();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // For a single-image advert, every event is intercepted, so touches reach this layout's
        // click listener instead of the image view.
        if ((messageModel.getLocalMedias().size() == 1 || documents.size() == 1) && messageModel.isIs_advert()) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
