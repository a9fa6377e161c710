/*
 * Shows a pull-to-refresh, paged feed of MessageModel posts for one DiscoverType. It loads from a
 * cache strategy and from the server through DiscoverRequest, and displays the posts in a
 * RecyclerView inside a SmartRefreshLayout. Instances come only from DiscoverViewBuilder.build().
 * The constructor registers for NotificationCenter events, builds the layout and then starts the
 * first load. Item actions (like, follow, comment, reply, the more menu) change the local
 * MessageModel, refresh the row with a payload at feed index plus one, because the header takes
 * adapter slot 0, and broadcast an event that every live DiscoverView applies in
 * didReceivedNotification. The owner must call release() to unregister those observers and cancel
 * the pending request and retry.
 */
package org.telegram.ui.discover.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.DrawerLayoutContainer;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.ActivityProfileCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ReminderView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.NewProfileActivity;
import org.telegram.ui.discover.DiscoverActivity;
import org.telegram.ui.discover.DiscoverCommentActivity;
import org.telegram.ui.discover.DiscoverFatureActivity;
import org.telegram.ui.discover.DiscoverPublishManager;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.adapters.DiscoverRecyclerViewAdapter;
import org.telegram.ui.discover.adapters.Updates;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.DisocverCommentRequest;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.PageIndicator;
import org.telegram.ui.discover.api.Report;
import org.telegram.ui.discover.api.RequestType;
import org.telegram.ui.discover.api.ResponseFromType;
import org.telegram.ui.discover.api.ResultCode;
import org.telegram.ui.discover.api.cache.CacheFactory;
import org.telegram.ui.discover.api.cache.DiscoverNoneCacheStrategy;
import org.telegram.ui.discover.api.cache.ICacheStrategy;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.CommentCommentModel;
import org.telegram.ui.discover.api.model.CommentModel;
import org.telegram.ui.discover.api.model.MessageCommentModel;
import org.telegram.ui.discover.api.model.MessageFatureModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestCreateCommentCommentModel;
import org.telegram.ui.discover.api.model.reqeust.RequestCreateMessageCommentModel;
import org.telegram.ui.discover.api.model.reqeust.RequestCreateUserFollowModel;
import org.telegram.ui.discover.api.model.reqeust.RequestDeleteMessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestDeleteUserFollowModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageFollowModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageFriendsModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageInfoModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessagePublicModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageUserFriendsModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.reqeust.RequestReportMessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestShieldUserMessageModel;
import org.telegram.ui.discover.api.model.response.ResponseCreateMessageCommentModel;
import org.telegram.ui.discover.api.model.response.ResponseEmptyMessageModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageModel;
import org.telegram.ui.discover.components.zoomy.Zoomy;
import org.telegram.ui.discover.components.zoomy.ZoomyConfig;
import org.telegram.ui.discover.filter.IAspect;
import org.telegram.ui.discover.header.BezierCircleHeader;
import org.telegram.ui.discover.keyboard.Keyboard;
import org.telegram.ui.discover.keyboard.KeyboardInject;
import org.telegram.ui.discover.observer.RecycleViewObserverEventBridgeImpl;
import org.telegram.ui.discover.video.VideoController;

/**
 * The drawer-intercept interface and NotificationCenter delegate are what tie this view to the
 * host. The drawer is handed this view at construction, and each feed-sync event arrives through
 * didReceivedNotification. Throughout, messageModels index i corresponds to adapter position i +
 * 1.
 */
public class DiscoverView extends FrameLayout implements DrawerLayoutContainer.ReqeustInteceptorTouchEvent, NotificationCenter.NotificationCenterDelegate, IAspect {
    private static final String TAG = DiscoverView.class.getSimpleName();

    /**
     * The root content container, found lazily by getContentContainer the first time the view is
     * attached, then reused.
     */
    private FrameLayout contentContainer;
    /**
     * Token of the most recent feed request from request(). release() cancels only this one, so
     * earlier follow, like or comment requests are left to finish.
     */
    private int mRequestToken;

    private DrawerLayoutContainer drawerLayoutContainer;
    private SmartRefreshLayout refreshLayout;
    private DiscoverRecyclerView recyclerView;
    /**
     * Created only when the cache is empty, and set back to null once the fade-out in
     * startLoadingAnimator ends. Every use of it checks for null first.
     */
    private DiscoverLoading loadingLayout;
    /**
     * Exists only for FRIENDS. Every access to it sits behind a FRIENDS check.
     */
    private ReminderView mNoFriendsLayout;
    private LinearLayout headerViewContainer;
    private DiscoverRecyclerViewAdapter adapter;
    private DiscoverType currentDiscoverType;
    private DiscoverViewBuilder builder;
    /**
     * Non-null only while the offline placeholder is on screen. initRequest removes it and clears
     * it when the network is usable again.
     */
    private ReminderView mReminderView;
    /**
     * Created only for PROFILE. changeProfileEmptyViewVisible ignores calls when it is null.
     */
    private TextView profileEmptyView;

    static {
        // Runs once when the class loads, so every zoomable image created later uses this default
        // with immersive mode turned off.
        ZoomyConfig config = new ZoomyConfig();
        config.setImmersiveModeEnabled(false);
        Zoomy.setDefaultConfig(config);
    }

    /**
     * Backing list for the feed. When a cache exists, createRecyclerView swaps in the cached
     * response's own list, so the adapter and this field share one list. A refresh clears and
     * refills it in place, and setNewData then gets the same list.
     */
    private List<MessageModel> messageModels = new ArrayList<>();
    /**
     * Retry loop for the offline placeholder. While offline it reschedules itself every second,
     * and each run raises count. On the fifth run the spinner is stopped and count goes back to 0,
     * so one tap gives four chances about one second apart.
     */
    private Runnable retry = new Runnable() {
        private final static int MAX_RETRY_COUNT = 5;
        private int count;

        @Override
        public void run() {
            // Pre-increment: the first run makes count 1, so the limit of 5 is reached on the
            // fifth run.
            if (++count >= MAX_RETRY_COUNT) {
                ((InteractiveFeature) mReminderView.getRetry()).finish();
                count = 0;
            } else if (!ApplicationLoader.isNetworkOnline()) {
                AndroidUtilities.runOnUIThread(this, 1000);
            } else {
                // Once online, this view reloads. It also tells the other DiscoverViews, which
                // re-run their own initRequest, while this view ignores its own event because it
                // is the sender.
                initRequest();
                NotificationCenter.getInstance(UserConfig.selectedAccount)
                        .postNotificationName(NotificationCenter.updateDiscoverConnectToInternet, DiscoverView.this);
            }
        }
    };


    /**
     * Order matters here. initLayout must create refreshLayout, loadingLayout and the adapter
     * before initRequest touches them, and currentDiscoverType must be set before initLayout
     * branches on it. The context is the fragment's parent activity, so the fragment must already
     * be attached to one.
     */
    private DiscoverView(DiscoverViewBuilder builder) {
        super(builder.fragment.getParentActivity());
        registerNotificatio();
        setBackgroundColor(Theme.getColor("discoverBackground"));
        this.builder = builder;
        this.currentDiscoverType = builder.discoverType;
        injectInterceptor();
        // Prepares the shared comment keyboard for this fragment. The later KeyboardInject calls
        // (open, hint, listener, close) work with it.
        KeyboardInject.createKeyboard(builder.fragment);
        initLayout();
        initRequest();
    }

    /**
     * The only path to the private constructor. DiscoverViewBuilder.build() calls it after filling
     * in defaults.
     */
    private static DiscoverView createDiscoverView(DiscoverViewBuilder builder) {
        return new DiscoverView(builder);
    }

    private void registerNotificatio() {
        if (currentDiscoverType != DiscoverType.PROFILE) {
            NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverFollow);
            NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverLike);
            NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverComment);
            NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverShield);
        }
        // Removal, new-post, connectivity and publish-start events are registered for every view
        // type, whatever the check above decides.
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverRemove);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverNewMessage);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverConnectToInternet);
        NotificationCenter.getInstance(UserConfig.selectedAccount).addObserver(this, NotificationCenter.updateDiscoverStartPublish);
    }

    /**
     * Removes all eight observers, whether or not the matching registration took place. It is
     * called from release().
     */
    private void unregisterNotificatio() {
        // registerNotificatio runs before currentDiscoverType is set, so a profile's view takes these too
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverFollow);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverLike);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverComment);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverShield);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverRemove);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverNewMessage);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverConnectToInternet);
        NotificationCenter.getInstance(UserConfig.selectedAccount).removeObserver(this, NotificationCenter.updateDiscoverStartPublish);
    }

    /**
     * Chooses between three start states. If offline with no cache, the list and loader are hidden
     * and a retry placeholder is shown. If there is no cache but a network, a refresh request goes
     * out while the list stays transparent under the loader. If there is a cache, PROFILE requests
     * directly and other types call autoRefresh, which goes through the OnRefreshListener into
     * request(true) with the header animation.
     */
    private void initRequest() {
        // readCache(null) being null is used as the test for whether any cached feed exists. The
        // same test appears in createPreloadingLayout and createRecyclerView.
        if (!ApplicationLoader.isNetworkOnline()
                && builder.cacheStrategy.readCache(null) == null) {

            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);

            // The placeholder fills the whole view. Its retry button starts the spinner and runs
            // the retry runnable at once on the UI thread.
            mReminderView = new ReminderView(getContext());
            mReminderView.setRetryClickListener(v -> {
                ((InteractiveFeature) mReminderView.getRetry()).begin();
                AndroidUtilities.runOnUIThread(retry);
            });
            addView(mReminderView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                    LayoutHelper.MATCH_PARENT, Gravity.CENTER));
        } else {

            // Coming back from the offline state: the list and loader are shown again before the
            // new request, and the placeholder is dropped.
            if (mReminderView != null) {
                refreshLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.VISIBLE);
                removeView(mReminderView);
                mReminderView = null;
            }

            if (builder.cacheStrategy.readCache(null) == null) {
                request(true);
                // Invisible with alpha 0 so that startLoadingAnimator can later fade the list in
                // from 0 to 1 while the loader fades out.
                refreshLayout.setVisibility(View.INVISIBLE);
                refreshLayout.setAlpha(0.0f);
            } else {
                // 个人资料页面每次需要重新请求
                if (currentDiscoverType == DiscoverType.PROFILE) {
                    request(true);
                } else {
                    // 开启自动刷新
                    refreshLayout.autoRefresh();
                }

            }

        }
    }


    /**
     * 开启动画之前要确保你初始化了refreshLayout
     */
    private void startLoadingAnimator() {
        // The loader is set to null after the first crossfade, so later server responses skip the
        // animation, and so does every response when a cache existed from the start.
        if (loadingLayout == null) return;
        refreshLayout.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        // A 200 ms crossfade: the list goes from alpha 0 to 1 while the loader goes from 1 to 0.
        // The end listener then removes the loader from the layout.
        animatorSet.playTogether(ObjectAnimator.ofFloat(refreshLayout, View.ALPHA, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(loadingLayout, View.ALPHA, 1.0f, 0.0f));
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                releaseLoadingLayout();
            }
        });
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * 释放Loding
     */
    private void releaseLoadingLayout() {
        // The null check makes a second call a no-op, for example when an animation end arrives
        // after the loader is gone.
        if (loadingLayout == null) return;
        removeView(loadingLayout);
        loadingLayout = null;
    }

    /**
     * 初始化布局
     */
    private void initLayout() {
        // The refresh layout must exist first because createRecyclerView adds the list inside it.
        // The adapter must exist before createHeaderView sets its header. The loader and the
        // no-friends view are added later, so the FrameLayout draws them above the list.
        createRefreshLayout();
        createRecyclerView();
        createHeaderView();
        createPreloadingLayout();
        createNoFriendsView();
        injectProfileFollowListener();
        if (currentDiscoverType == DiscoverType.PROFILE) {
            profileEmptyView = new TextView(getContext());
            profileEmptyView.setText(LocaleController.getString("DiscoverNoPostsYet", R.string.DiscoverNoPostsYet));
            profileEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            // Fixed grey text colour used for the "no posts yet" label, instead of a theme colour.
            profileEmptyView.setTextColor(0xff9E9E9E);
            profileEmptyView.setVisibility(View.GONE);
            addView(profileEmptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT,
                    LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        }
    }


    /**
     * The hint starts hidden. request() and the removal handler show it when the FRIENDS list is
     * empty and no upload is in progress. Its button opens the publish flow for the current
     * account.
     */
    private void createNoFriendsView() {
        if (currentDiscoverType == DiscoverType.FRIENDS) {
            mNoFriendsLayout = new ReminderView(getContext());
            mNoFriendsLayout.setVisibility(View.GONE);
            mNoFriendsLayout.setText(LocaleController.getString("DiscoverPostFirstNews", R.string.DiscoverPostFirstNews));
            mNoFriendsLayout.setDesc(LocaleController.getString("DiscoverSayHelloFriends", R.string.DiscoverSayHelloFriends));
            mNoFriendsLayout.setRetryText(LocaleController.getString("DiscoverPostNews", R.string.DiscoverPostNews));
            mNoFriendsLayout.setRetryClickListener(v -> DiscoverPublishManager.getInstance(UserConfig.selectedAccount).startDiscoverPublish());
            addView(mNoFriendsLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                    LayoutHelper.MATCH_PARENT));
        }
    }

    /**
     * The profile cell and the publish view are stacked in one vertical LinearLayout, which
     * becomes the adapter's single header. That header is why every feed index is shifted by one
     * in adapter notifications.
     */
    private void createHeaderView() {
        headerViewContainer = new LinearLayout(getContext());
        headerViewContainer.setOrientation(LinearLayout.VERTICAL);
        if (builder.profileCell != null)
            headerViewContainer.addView(builder.profileCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        if (builder.publishView != null) {
            ViewGroup.LayoutParams layoutParams = builder.publishView.getLayoutParams();
            // The publish view's own LayoutParams are kept when it has them. Otherwise it gets
            // match-width and wrap-height.
            headerViewContainer.addView(builder.publishView, layoutParams == null ? LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT) : layoutParams);
        }
        adapter.setHeaderView(headerViewContainer);
    }

    /**
     * Wires the profile cell's follow button, for PROFILE only. A tap on one's own profile shows a
     * toast and stops. A tap before the user circle info has loaded is ignored. Only a new follow,
     * not an unfollow, is gated by verifyUserEnable. On success the cell and its model are
     * flipped, and updateDiscoverFollow is posted with just user id and new state, so every view,
     * with no sender to skip, updates that author's posts.
     */
    private void injectProfileFollowListener() {
        if (currentDiscoverType != DiscoverType.PROFILE) return;
        if (builder.profileCell != null) {
            builder.profileCell.setFollowActionListener(v -> {
                if (builder.user_id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
                    Toast.makeText(getContext(), LocaleController.getString("DiscoverDevelopment", R.string.DiscoverDevelopment), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (builder.profileCell.getUserCircleInfoModel() == null) return;
                final boolean followed = builder.profileCell.getUserCircleInfoModel().isFollowed();
                if (!followed
                        && !AndroidUtilities.verifyUserEnable(getContext(),
                        MessagesController.getInstance(UserConfig.selectedAccount).getUser(builder.user_id))) {
                    return;
                }
                requestFollow(v, builder.user_id, followed, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
                    @Override
                    public void on(ResponseEmptyMessageModel response) {
                        builder.profileCell.getUserCircleInfoModel().setFollowed(!followed);
                        builder.profileCell.setFollow(!followed, builder.user_id);
                        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverFollow, builder.user_id, !followed);
                    }
                });
            });
        }
    }

    /**
     * The full-size loader appears only when there is no cache to show at once. A positive top
     * margin moves its top edge down by that many pixels, and zero or less keeps it flush.
     */
    private void createPreloadingLayout() {
        if (builder.cacheStrategy.readCache(null) == null) {
            loadingLayout = new DiscoverLoading(getContext());
            FrameLayout.LayoutParams params = LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                    LayoutHelper.MATCH_PARENT);
            if (builder.loadingLayoutTopMargin > 0) {
                params.setMargins(0, builder.loadingLayoutTopMargin, 0, 0);
            }
            addView(loadingLayout, params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean visibility = KeyboardInject.isVisible();
        if (visibility) {
            KeyboardInject.tryCloseKeyboard();
        }
        return visibility;
    }

    @Override
    protected void onAttachedToWindow() {
        // ADJUST_RESIZE makes the window shrink when the keyboard opens, and that is what drives
        // the onWindowSizeChanged callbacks used to scroll the commented post into view.
        super.onAttachedToWindow();
        builder.fragment.getParentActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardInject.injectToContainer(getContentContainer());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // setSoftInputMode replaces the whole mode, so SOFT_INPUT_STATE_UNSPECIFIED also clears
        // the adjust-resize flag set on attach.
        builder.fragment.getParentActivity()
                .getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }

    private FrameLayout getContentContainer() {
        if (contentContainer == null) {
            contentContainer = findContentContainer(this);
        }
        return contentContainer;
    }

    /**
     * Registers this view as the drawer's child-intercept callback. onRequestInterceptTouchEvent
     * answers false for every event.
     */
    private void injectInterceptor() {
        drawerLayoutContainer = findDrawerLayoutContainer(this);
        if (drawerLayoutContainer != null) {
            drawerLayoutContainer.setReqeustChildrenInteceptorEvent(this);
        }
    }

    /**
     * 刷新控件
     */
    private void createRefreshLayout() {
        // Pull-down runs request(true) and pull-up runs request(false). Both paths end in
        // requestFinish, which stops the matching indicator. builder.allowRefresh controls only
        // the pull-down.
        refreshLayout = new SmartRefreshLayout(getContext());
        refreshLayout.setOverScrollMode(OVER_SCROLL_NEVER);
        refreshLayout.setEnableRefresh(builder.allowRefresh);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getContext()));
        BallPulseFooter ballPulseFooter = new BallPulseFooter(getContext());
        ballPulseFooter.setAnimatingColor(Theme.getColor("navigationBarSelector"));
        refreshLayout.setRefreshFooter(ballPulseFooter);
        addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));
        refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            request(false);
        });
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            request(true);
        });
    }

    /**
     * 创建RecyclerView
     */

    private void createRecyclerView() {
        // Seeds the adapter from the cache when one exists, and sets up the click wiring for each
        // item. Without a cache the adapter starts with null data and gets messageModels through
        // setNewData on the first refresh response.
        recyclerView = new DiscoverRecyclerView(getContext());
        ResponseGetMessageModel responseGetMessageModel = (ResponseGetMessageModel) builder.cacheStrategy.readCache(null);
        List<MessageModel> messageModels = null;
        if (responseGetMessageModel != null) {
            messageModels = responseGetMessageModel.getMessages();
            this.messageModels = messageModels;
        }
        adapter = new DiscoverRecyclerViewAdapter(messageModels);
        if (builder.onScrollListener != null) {
            recyclerView.addOnScrollListener(builder.onScrollListener);
        }
        adapter.setDiscoverType(currentDiscoverType);
        adapter.setObserverEventBridge(RecycleViewObserverEventBridgeImpl.obtain(recyclerView));

        // Only FOLLOW gets an adapter empty view, with a message and no retry button. The other
        // types rely on the no-friends hint or the profile label instead.
        if (currentDiscoverType == DiscoverType.FOLLOW) {
            ReminderView reminderView = new ReminderView(getContext());
            reminderView.setText(LocaleController.getString("DiscoverYouHavenFollowed", R.string.DiscoverYouHavenFollowed));
            reminderView.setDesc(LocaleController.getString("DiscoverQuicklyFollow", R.string.DiscoverQuicklyFollow));
            reminderView.setRetryVisibile(View.GONE);
            adapter.setEmptyView(reminderView);
        }

        // position is used as an index into messageModels. Notifications made from these handlers
        // add one for the header row.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()) {
                case R.id.id_discover_item_action_like:
                    requestLike(adapter, view, position);
                    break;
                case R.id.id_discover_item_follow:
                    requestFollow(adapter, view, position);
                    break;
                case R.id.id_discover_item_more:
                    createMoreMenu(position);
                    break;
                case R.id.id_discover_item_comment_enter:
                    createMessageComment(position);
                    break;
                case R.id.id_discover_item_comment_num:
                // The comment count and the comment icon both open the full comment page for that
                // post.
                case R.id.id_discover_item_action_comment:
                    ((LaunchActivity) getContext())
                            .presentFragment(DiscoverCommentActivity
                                    .create(getMessageModelByPosition(position)));
                    break;
                // 点赞列表图标跳转
                case R.id.id_discover_item_action_likes:
                case R.id.id_discover_item_action_likes_num:
                    ((LaunchActivity) getContext())
                            .presentFragment(DiscoverFatureActivity
                                    .createLikesActivity(getMessageModelByPosition(position)));
                    break;
                case R.id.id_discover_item_user_avatar:
                    // 在个人界面点击头像无意义
                    if (currentDiscoverType == DiscoverType.PROFILE) return;
                    // The profile screen gets the author's id, a way_index value and the cached
                    // full user info from MessagesController, and is opened only when
                    // verifyUserEnable accepts the author.
                    Bundle bundle = new Bundle();
                    TLRPC.User user = getMessageModelByPosition(position).getUser();
                    if (AndroidUtilities.verifyUserEnable(getContext(), user)) {
                        bundle.putInt("user_id", user.id);
                        bundle.putInt("way_index", 5);

                        NewProfileActivity newProfileActivity = new NewProfileActivity(bundle);
                        newProfileActivity.setUserInfo(MessagesController.getInstance(UserConfig.selectedAccount).getUserFull(user.id));
                        newProfileActivity.setFromWhere(NewProfileActivity.FromWhere.DISCOVER);
                        ((LaunchActivity) getContext()).presentFragment(newProfileActivity);
                    }
                    break;

            }
        });

        // Reply to a comment. The user shown in the hint is read from either comment model type,
        // and it stays null for any other type. parent, mid and cid are passed unchanged to
        // requestCreateCommentComment.
        adapter.setClick((comment, position, parent, mid, cid) -> {
            TLRPC.User user = null;
            if (comment instanceof CommentCommentModel) {
                user = ((CommentCommentModel) comment).getUser();
            } else if (comment instanceof MessageCommentModel) {
                user = ((MessageCommentModel) comment).getUser_info();
            }
            KeyboardInject.openKeyboard();
            KeyboardInject.updateFieldHint(String.format(LocaleController.getString("DiscoverCommentReply", R.string.DiscoverCommentReply),
                    UserObject.getUserName(user)));
            // A new delegate replaces the keyboard listener on each reply tap, so smallest and
            // scroll start fresh each time.
            KeyboardInject.setListener(new Keyboard.ChatActivityEnterViewDelegate() {
                private int smallest = -1;
                private boolean scroll;

                @Override
                public void onMessageSend(View view, CharSequence mLastCommnet) {
                    requestCreateCommentComment(adapter, position, parent, mid, cid, mLastCommnet.toString());
                    KeyboardInject.closeKeyboard();
                }

                @Override
                public void onWindowSizeChanged(int size) {
                    // Tracks the smallest window height reported. -1 means nothing has been seen
                    // yet, so the first report is always taken.
                    if (size <= smallest || smallest == -1) {
                        smallest = size;
                    }
                    // The post is scrolled into view once, when the window has shrunk to at most
                    // display height / 1.3. For a 2000 px display the limit is about 1538 px:
                    // reports of 1800 and then 1400 trigger the scroll on 1400, and later reports
                    // do nothing.
                    if (!scroll && smallest <= AndroidUtilities.displaySize.y / 1.3f) {
                        recyclerView.scrollToPositionWhit(position + 1);
                        scroll = true;
                    }
                }
            });

        });
        // Tapping a quick emoji appends it to the input and opens the comment entry for that post,
        // as the comment box does.
        adapter.setEmojiClickListener(new QuickEmojiLayout.OnEmojiClickListener() {
            @Override
            public void onEmojiClickListener(String emoji, int position) {
                KeyboardInject.append(emoji);
                createMessageComment(position);
            }
        });

        adapter.bindToRecyclerView(recyclerView);
        // The list lives inside the refresh layout, which is what lets pull-down and load-more
        // gestures reach it.
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT));

    }

    private void createMessageComment(int adapterPosition) {
        // Looks up the comment-entry child of the row at adapter position index + 1, and passes it
        // on to requestCreateComment.
        View view = adapter.getViewByPosition(adapterPosition + 1, R.id.id_discover_item_comment_enter);
        KeyboardInject.openKeyboard();
        KeyboardInject.updateFieldHint(LocaleController.getString("DiscoverTellTA", R.string.DiscoverTellTA));
        // Same delegate scheme as the reply path: the send action posts a top-level comment, and
        // the window-size callbacks scroll the post into view once, after the keyboard has shrunk
        // the window to display height / 1.3 or less.
        KeyboardInject.setListener(new Keyboard.ChatActivityEnterViewDelegate() {
            private int smallest = -1;
            private boolean scroll;

            @Override
            public void onMessageSend(View v, CharSequence mLastCommnet) {
                requestCreateComment(adapter, view, adapterPosition, mLastCommnet.toString());
                KeyboardInject.closeKeyboard();
            }

            @Override
            public void onWindowSizeChanged(int size) {
                if (size <= smallest || smallest == -1) {
                    smallest = size;
                }
                if (!scroll && smallest <= AndroidUtilities.displaySize.y / 1.3f) {
                    recyclerView.scrollToPositionWhit(adapterPosition + 1);
                    scroll = true;
                }
            }
        });
    }

    /**
     * Adds a reply at once, before the server answers. It raises the post's comment count, appends
     * a publishing CommentCommentModel under the top-level comment at index parent, refreshes the
     * row, and broadcasts with this view as sender so that this view skips its own event. The
     * request is then queued in DisocverCommentRequest with locals [post, reply, adapter
     * position], and the delegate reads them back by those indexes, so the order must not change.
     */
    private void requestCreateCommentComment(BaseQuickAdapter adapter, int position, int parent, String mid, String cid, String contets) {
        final MessageModel messageModel = getMessageModelByPosition(position);
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_CREATE_COMMENT_COMMENT);
        RequestCreateCommentCommentModel requestCreateMessageComment = new RequestCreateCommentCommentModel();
        requestCreateMessageComment.setMessage_comment_id(mid);
        requestCreateMessageComment.setComment_id(cid);
        requestCreateMessageComment.setContents(contets);
        requestModel.setBody(requestCreateMessageComment);
        requestModel.setRequestType(RequestType.POST);
        messageModel.setTotal_comments_count(messageModel.getTotal_comments_count() + 1);
        // parent indexes the post's top-level comment list, which this path expects to be
        // non-null.
        MessageCommentModel commentModel = messageModel.getMessage_comments().get(parent);

        List<CommentCommentModel> commentCommentModels = commentModel.getComments();
        // A missing reply list is created here and stored back through setComments, so the first
        // reply to a comment still lands on the model.
        if (commentCommentModels == null) {
            commentCommentModels = new ArrayList<>();
        }
        CommentCommentModel commentCommentModel = new CommentCommentModel();
        commentCommentModel.setMeAdd(true);
        commentCommentModel.setUser(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        commentCommentModel.setMessage_comment_id(mid);
        // LocalId 暂时用时间作为唯一标识, 有可能这个unique不准确
        commentCommentModel.setLocalID(requestModel.getTime());
        commentCommentModel.setPublishing(true);
        commentCommentModel.setContents(contets);

        // The replied-to stub carries the top-level comment id (mid) and its author's user id,
        // presumably so the row can show who the reply answers before the server response.
        CommentModel repliedComment = new CommentModel();
        repliedComment.setId(mid);
        repliedComment.setUser(commentModel.getUser_info().id);
        commentCommentModel.setComment(repliedComment);
        commentCommentModels.add(commentCommentModel);
        commentModel.setComments(commentCommentModels);
        adapter.notifyItemChanged(position + 1, Updates.createPayload(messageModel, Updates.COMMENT));
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel, this);
        requestModel.getLocals().add(messageModel);
        requestModel.getLocals().add(commentCommentModel);
        // The stored position already includes the header offset, and the delegate passes it
        // straight to notifyItemChanged.
        requestModel.getLocals().add(position + 1);

        DisocverCommentRequest.getInstance().put(requestModel, new CreateCommentCommentRequestDelegate(this));

    }

    /**
     * Finishes a queued reply. It holds the view only through a WeakReference, so a pending
     * request does not keep a closed screen in memory.
     */
    static class CreateCommentCommentRequestDelegate implements DiscoverRequestDelegate<ResponseCreateMessageCommentModel> {
        private WeakReference<DiscoverView> viewReference;

        public CreateCommentCommentRequestDelegate(DiscoverView discoverView) {
            this.viewReference = new WeakReference<>(discoverView);
        }

        @Override
        public void on(ResponseCreateMessageCommentModel response) {
            MessageModel messageModel = (MessageModel) response.getLocals().get(0);
            CommentCommentModel commentCommentModel = (CommentCommentModel) response.getLocals().get(1);
            int position = (int) response.getLocals().get(2);
            // The local reply takes the server id, leaves the publishing state and gets a creation
            // time in seconds from the device clock.
            commentCommentModel.setId(response.getId());
            commentCommentModel.setPublishing(false);
            commentCommentModel.setCreated_at(System.currentTimeMillis() / 1000);
            DiscoverView discoverView = viewReference.get();
            if (discoverView != null && !discoverView.builder.fragment.isFinished()) {
                discoverView.adapter.notifyItemChanged(position, Updates.createPayload(messageModel, Updates.COMMENT));
                // The sender here is the delegate, not a view, so every live view, including the
                // one that started the reply, applies the update. When the view is gone or its
                // fragment is finished, the one-argument event still reaches the remaining views.
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel, this);
            } else {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel);
            }
        }

        @Override
        public void error(ResponseCreateMessageCommentModel response, ResultCode resultCode) {
            // If the server reports the post as missing, updateDiscoverRemove is posted with the
            // post (locals index 0), so every view drops it.
            if (resultCode == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, response.getLocals().get(0));
            }
        }
    }

    /**
     * Finishes a queued top-level comment. It works as CreateCommentCommentRequestDelegate does:
     * same locals order, weak view reference and event rules, but it updates a
     * MessageCommentModel.
     */
    static class CreateCommentRequestDelegate implements DiscoverRequestDelegate<ResponseCreateMessageCommentModel> {
        private WeakReference<DiscoverView> viewReference;

        public CreateCommentRequestDelegate(DiscoverView discoverView) {
            this.viewReference = new WeakReference<>(discoverView);
        }

        @Override
        public void on(ResponseCreateMessageCommentModel response) {
            MessageModel messageModel = (MessageModel) response.getLocals().get(0);
            MessageCommentModel messageCommentModel = (MessageCommentModel) response.getLocals().get(1);
            int position = (int) response.getLocals().get(2);
            messageCommentModel.setId(response.getId());
            messageCommentModel.setPublishing(false);
            messageCommentModel.setCreated_at(System.currentTimeMillis() / 1000);
            DiscoverView discoverView = viewReference.get();
            if (discoverView != null && !discoverView.builder.fragment.isFinished()) {
                discoverView.adapter.notifyItemChanged(position, Updates.createPayload(messageModel, Updates.COMMENT));
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel, this);
            } else {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel);
            }
        }

        @Override
        public void error(ResponseCreateMessageCommentModel response, ResultCode resultCode) {
            if (resultCode == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, response.getLocals().get(0));
            }
        }
    }

    /**
     * Adds a top-level comment at once: count plus one, a publishing MessageCommentModel appended,
     * the row refreshed and a broadcast sent with this view as sender. The request is then queued
     * with locals [post, comment, adapter position] for CreateCommentRequestDelegate.
     */
    public void requestCreateComment(BaseQuickAdapter adapter, View view, int position, String contets) {
        final MessageModel messageModel = getMessageModelByPosition(position);
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_CREATE_MESSAGE_COMMENT);
        RequestCreateMessageCommentModel requestCreateMessageComment = new RequestCreateMessageCommentModel();
        requestCreateMessageComment.setMessage_id(messageModel.getId());
        requestCreateMessageComment.setContents(contets);
        requestModel.setBody(requestCreateMessageComment);
        requestModel.setRequestType(RequestType.POST);
        messageModel.setTotal_comments_count(messageModel.getTotal_comments_count() + 1);

        List<MessageCommentModel> commentModels = messageModel.getMessage_comments();
        if (commentModels == null) {
            commentModels = new ArrayList<>();
        }
        MessageCommentModel commentModel = new MessageCommentModel();
        // LocalId 暂时用时间作为唯一标识, 有可能这个unique不准确
        commentModel.setLocalID(requestModel.getTime());
        commentModel.setPublishing(true);
        commentModel.setContents(contets);
        commentModel.setMeAdd(true);
        commentModel.setUser_info(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());

        requestModel.getLocals().add(messageModel);
        requestModel.getLocals().add(commentModel);

        requestModel.getLocals().add(position + 1);

        commentModels.add(commentModel);

        // Stores the list back in case it was created just above for a post with no comments yet.
        messageModel.setMessage_comments(commentModels);
        adapter.notifyItemChanged(position + 1, Updates.createPayload(messageModel, Updates.COMMENT));
        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel, this);
        DisocverCommentRequest.getInstance().put(requestModel, new CreateCommentRequestDelegate(this));
    }


    /**
     * Toggles the like at once, with no wait for the server. view must be a DiscoverLikeView,
     * since it is cast for the animation. For example, a post with 3 likes that is not liked
     * becomes liked with 4, gets an entry for the current user, and its row is refreshed with
     * LIKES_COUNT and LIKES_ADD_ANIM.
     */
    private void requestLike(BaseQuickAdapter adapter, View view, int adapterPosition) {
        final MessageModel messageModel = getMessageModelByPosition(adapterPosition);
        if (!AndroidUtilities.verifyUserEnable(getContext(), messageModel.getUser())) return;
        boolean liked = !messageModel.isLiked();
        messageModel.setLiked(liked);
        ((DiscoverLikeView) view).anim(liked);
        if (!messageModel.isLiked()) {
            messageModel.setLikesCount(messageModel.getLikesCount() - 1);
            List<MessageFatureModel> likes = messageModel.getMessage_likes();
            if (likes != null) {
                int client_user_id = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
                MessageFatureModel remove = null;
                // An unlike removes the first like entry whose user is the current account.
                // Entries with no user are skipped.
                for (int i = 0; i < likes.size(); i++) {
                    if (likes.get(i).getUser() != null) {
                        if (likes.get(i).getUser().id == client_user_id) {
                            remove = likes.get(i);
                            break;
                        }
                    }
                }
                // When no matching entry is found, the count is still lowered but no row refresh
                // is sent from here.
                if (remove != null) {
                    messageModel.setLocalUpdateLikeModel(remove);
                    likes.remove(remove);
                    adapter.notifyItemChanged(adapterPosition + 1,
                            Updates.createPayload(messageModel, Updates.LIKES_REMOVE_ANIM, Updates.LIKES_COUNT));
                }
                messageModel.setMessage_likes(likes);
            }
        } else {
            messageModel.setLikesCount(messageModel.getLikesCount() + 1);
            List<MessageFatureModel> likes = messageModel.getMessage_likes();
            if (likes == null) {
                likes = new ArrayList<>();
            }
            MessageFatureModel add = new MessageFatureModel();
            add.setUser(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
            likes.add(add);
            messageModel.setMessage_likes(likes);
            messageModel.setLocalUpdateLikeModel(add);
            adapter.notifyItemChanged(adapterPosition + 1,
                    Updates.createPayload(messageModel, Updates.LIKES_COUNT, Updates.LIKES_ADD_ANIM));
        }
        // The updateDiscoverLike handler ignores events whose second argument equals the
        // receiver's own type.
        DiscoverLikeManager.push(currentDiscoverType, messageModel);
    }

    /**
     * Plain List.get with no range check, so position must be a valid index into messageModels.
     */
    public MessageModel getMessageModelByPosition(int position) {
        return messageModels.get(position);
    }

    /**
     * Follow or unfollow from a feed row, chosen by the post's current followed flag. On success
     * the flag flips, the row refreshes, and the event carries this view as third argument so this
     * view's handler skips it. Other posts by the same author in this list are then synced.
     */
    private void requestFollow(BaseQuickAdapter adapter, View view, final int position) {
        final MessageModel model = getMessageModelByPosition(position);
        if (!AndroidUtilities.verifyUserEnable(getContext(), model.getUser())) return;
        requestFollow(view, model.getUser().id, model.isFollowed(), new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            @Override
            public void on(ResponseEmptyMessageModel response) {
                boolean isFollow = !model.isFollowed();
                model.setFollowed(isFollow);
                adapter.notifyItemChanged(position + 1, Updates.createPayload(model, Updates.FOLLOWED));
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverFollow, model.getUser().id, isFollow, DiscoverView.this);
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < messageModels.size(); i++) {
                            MessageModel message = messageModels.get(i);
                            // The tapped post is skipped by id because it was already updated
                            // above. Every other post by the same author gets the new state and a
                            // FOLLOWED payload.
                            if (!message.getId().equals(model.getId())) {
                                if (message.getUser() != null && message.getUser().id == model.getUser().id) {
                                    message.setFollowed(isFollow);
                                    adapter.notifyItemChanged(i + 1, Updates.createPayload(message, Updates.FOLLOWED));
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void error(ResultCode code) {
                // The server's answer fixes a stale local flag. "Already exists" means the follow
                // is on record, so the post is marked followed. "Not found" means it is not, so
                // the post is marked unfollowed.
                if (code.val == ResultCode.RESULT_CODE_DATABASE_DATA_EXIST.val) {
                    if (!model.isFollowed()) {
                        model.setFollowed(true);
                        adapter.notifyItemChanged(position + 1, Updates.createPayload(model, Updates.FOLLOWED));
                    }
                } else if (code.val == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND.val) {
                    if (model.isFollowed()) {
                        model.setFollowed(false);
                        adapter.notifyItemChanged(position + 1, Updates.createPayload(model, Updates.FOLLOWED));
                    }
                }
            }
        });
    }

    /**
     * Builds a follow or unfollow request from the current state. When followed is true, a delete
     * request is sent with follow_user_id. Otherwise a create request is sent with user_id. view
     * goes along to DiscoverRequest.sendRequest.
     */
    private void requestFollow(View view, int user_id, final boolean followed, DiscoverRequestDelegate delegate) {
        RequestModel requestModel = new RequestModel();
        BaseModel requestBody;
        if (followed) {
            requestModel.setServer(MomentServer.SERVER_NAME_DELETE_USER_FOLLOW);
            RequestDeleteUserFollowModel body = new RequestDeleteUserFollowModel();
            body.setFollow_user_id(user_id);
            requestBody = body;
        } else {
            requestModel.setServer(MomentServer.SERVER_NAME_CREATE_USER_FOLLOW);
            RequestCreateUserFollowModel body = new RequestCreateUserFollowModel();
            body.setUser_id(user_id);
            requestBody = body;
        }
        requestModel.setBody(requestBody);
        requestModel.setRequestType(RequestType.POST);

        DiscoverRequest.sendRequest(requestModel, view, delegate);
    }

    /**
     * Builds the feed request for the current type. RECOMMEND sends no paging fields. FRIENDS and
     * FOLLOW send a refresh-or-more flag plus a message-id cursor taken from the adapter data.
     * PROFILE sends a page number worked out from the loaded count. DETAIL needs
     * builder.messageId. Any other type, or DETAIL without an id, returns before a request is
     * made. Only this request's token is kept for cancellation.
     */
    private void request(final boolean refresh) {
        RequestModel requestModel = new RequestModel();
        MomentServer momentServer;
        BaseModel requestBody;
        if (currentDiscoverType == DiscoverType.RECOMMEND) {

            momentServer = MomentServer.SERVER_NAME_GET_MESSAGE_FIND;
            RequestGetMessagePublicModel body = new RequestGetMessagePublicModel();
            requestBody = body;
        } else if (currentDiscoverType == DiscoverType.FRIENDS) {
            momentServer = MomentServer.SERVER_NAME_GET_MESSAGE_FRIENDS;

            RequestGetMessageFriendsModel body = new RequestGetMessageFriendsModel();
            body.setPage(refresh ? PageIndicator.DISCOVER_PAGE_REFRESH : PageIndicator.DISCOVER_PAGE_MORE);
            body.setMessage_id(PageIndicator.getMessageId(refresh, adapter.getData()));
            requestBody = body;
        } else if (currentDiscoverType == DiscoverType.FOLLOW) {
            momentServer = MomentServer.SERVER_NAME_GET_MESSAGE_FOLLOW;
            RequestGetMessageFollowModel body = new RequestGetMessageFollowModel();
            body.setPage(refresh ? PageIndicator.DISCOVER_PAGE_REFRESH : PageIndicator.DISCOVER_PAGE_MORE);
            body.setMessage_id(PageIndicator.getMessageId(refresh, adapter.getData()));
            requestBody = body;
        } else if (currentDiscoverType == DiscoverType.PROFILE) {
            momentServer = MomentServer.SERVER_NAME_GET_MESSAGE_USER_FRIENDS;
            RequestGetMessageUserFriendsModel body = new RequestGetMessageUserFriendsModel();
            // The page is derived from how many posts are already loaded and the body's page size,
            // so load-more goes on from the current length.
            body.setPage(PageIndicator.getNextPage(refresh, messageModels.size(), body.getSize()));
            body.setUser_id(builder.user_id);
            requestBody = body;
        } else if (currentDiscoverType == DiscoverType.DETAIL) {
            if (TextUtils.isEmpty(builder.messageId)) return;
            momentServer = MomentServer.SERVER_NAME_GET_MESSAGE_INFO;
            RequestGetMessageInfoModel requestGetMessageInfoModel = new RequestGetMessageInfoModel();
            requestGetMessageInfoModel.setMessage_id(builder.messageId);
            requestBody = requestGetMessageInfoModel;
        } else {
            return;
        }

        requestModel.setServer(momentServer);
        requestModel.setBody(requestBody);
        requestModel.setCacheStrategy(builder.cacheStrategy);
        mRequestToken = DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseGetMessageModel>() {
            @Override
            public void on(ResponseGetMessageModel response) {
                if (response == null) {
                    return;
                }
                // For feed types, autoplay after a refresh is scheduled only when this view is the
                // host DiscoverActivity's current view. These types therefore require the fragment
                // to be a DiscoverActivity, because of the cast.
                if (refresh && currentDiscoverType != DiscoverType.PROFILE) {
                    if (currentDiscoverType != DiscoverType.DETAIL) {
                        if (((DiscoverActivity) builder.fragment).getCurrentDiscoverView().equals(DiscoverView.this)) {
                            requestAfter();
                        }
                    }
                }
                if (refresh && currentDiscoverType == DiscoverType.DETAIL) {
                    requestAfter();
                }
                if (refresh) {
                    // A refresh replaces the list in place, so the adapter and messageModels keep
                    // sharing one list.
                    messageModels.clear();
                    List<MessageModel> messages = response.getMessages();
                    if (messages != null) messageModels.addAll(messages);
                    adapter.setNewData(messageModels);
                    if (currentDiscoverType == DiscoverType.PROFILE) {
                        changeProfileEmptyViewVisible(messages == null || response.getMessages().isEmpty());
                    }
                } else {
                    int oldSize = messageModels.size();
                    List<MessageModel> messages = response.getMessages();
                    if (messages != null) messageModels.addAll(messages);
                    // Appended rows start one past the old last adapter position because of the
                    // header. For example, with 10 posts loaded and 5 more arriving, positions 11
                    // through 15 are inserted.
                    adapter.notifyItemRangeInserted(oldSize + 1, messageModels.size() - oldSize);
                }
                // Only responses that came from the server trigger the list fade-in. A response
                // served from the cache leaves the loader as it is.
                if (response.getFromType() == ResponseFromType.SERVICE) {
                    startLoadingAnimator();
                }

                requestFinish();
                // Load-more stays enabled while the server's total is above the loaded count. For
                // example, a total of 25 with 20 loaded keeps it on. RECOMMEND never changes this
                // setting here.
                if (currentDiscoverType != DiscoverType.RECOMMEND)
                    refreshLayout.setEnableLoadMore(response.getCount() > messageModels.size());

                // The empty-feed hint stays hidden while verifyUpload reports a pending upload, so
                // a post in progress does not show "no posts".
                if (currentDiscoverType == DiscoverType.FRIENDS) {
                    if (DiscoverPublishManager.getInstance(UserConfig.selectedAccount).verifyUpload()) {
                        mNoFriendsLayout.setVisibility(View.GONE);
                    } else {
                        mNoFriendsLayout.setVisibility(messageModels.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }

            }

            // Waits for the next layout pass, when rows for the new data exist, then removes
            // itself so it runs once and asks the list to notify item 1 after 1000 ms.
            private void requestAfter() {
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.delaySendFirstNotify(1000, 1);
                    }
                });
            }

            @Override
            public void error(ResultCode resultCode) {
                requestFinish();
                if (resultCode == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND
                        && currentDiscoverType == DiscoverType.DETAIL) {
                    Toast.makeText(ApplicationLoader.mActivity.get(),
                            LocaleController.getString("DiscoverDeleted", R.string.DiscoverDeleted),
                            Toast.LENGTH_SHORT).show();
                    AndroidUtilities.runOnUIThread(() -> builder.fragment.finishFragment(true), 1000);
                }
            }

            public void requestFinish() {
                if (refresh)
                    refreshLayout.finishRefresh();
                else
                    refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Deletes the post on the server. Both success and "not found" post updateDiscoverRemove, so
     * every view drops the post either way.
     */
    private void requestDelete(int position) {
        final MessageModel messageModel = getMessageModelByPosition(position);
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_DELETE_MESSAGE);
        RequestDeleteMessageModel requestDeleteMessageModel = new RequestDeleteMessageModel();
        requestDeleteMessageModel.setMessage_id(messageModel.getId());
        requestModel.setBody(requestDeleteMessageModel);
        requestModel.setRequestType(RequestType.POST);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            @Override
            public void on(ResponseEmptyMessageModel response) {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, messageModel, this);
            }

            @Override
            public void error(ResultCode resultCode) {
                if (resultCode == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, messageModel, this);
                }
            }
        });

    }

    /**
     * Reports a post. On success a report confirmation dialog is shown. The error callback is left
     * out here.
     */
    private void requestReport(int position, Report.Type reportType) {
        final MessageModel messageModel = getMessageModelByPosition(position);
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_REPORT_MESSAGE);
        RequestReportMessageModel requestReportMessageModel = new RequestReportMessageModel();
        requestReportMessageModel.setMessage_id(messageModel.getId());
        requestReportMessageModel.setType(reportType);
        requestModel.setBody(requestReportMessageModel);
        requestModel.setRequestType(RequestType.POST);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            @Override
            public void on(ResponseEmptyMessageModel response) {
                builder.fragment.showDialog(AlertsCreator.createReportAlert(builder.fragment));
            }
        });

    }


    /**
     * Hides all posts of the post's author on the server. On success updateDiscoverShield is
     * posted, and each view that receives it removes every post by that author from its list and
     * from MessagesStorage.
     */
    private void requestShieldUser(int position) {
        final MessageModel messageModel = getMessageModelByPosition(position);
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_SHIELD_USER_MESSAGE);
        RequestShieldUserMessageModel requestShieldUserMessageModel = new RequestShieldUserMessageModel();
        requestShieldUserMessageModel.setUser_id(messageModel.getUser().id);
        requestModel.setBody(requestShieldUserMessageModel);
        requestModel.setRequestType(RequestType.POST);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            @Override
            public void on(ResponseEmptyMessageModel response) {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverShield, messageModel);
            }
        });

    }

    /**
     * 创建更多Menu
     */
    private void createMoreMenu(int adapterPosition) {
        // Item indexes depend on the type and on ownership. On PROFILE, 0 is delete for one's own
        // post or report for anyone else's, and 1 is cancel. Elsewhere, one's own post offers 0
        // delete and 1 cancel. Another user's post offers 0 hide this post, 1 hide all by this
        // user, 2 report and 3 cancel. Cancel indexes have no branch.
        MessageModel messageModel = getMessageModelByPosition(adapterPosition);
        if (messageModel == null) return;
        if (!AndroidUtilities.verifyUserEnable(
                getContext(),
                messageModel.getUser())) return;
        // This local builder shadows the field, which is why the fragment is reached through
        // this.builder below.
        BottomSheet.Builder builder = new BottomSheet.Builder(getContext());
        builder.setApplyTopPadding(false);
        boolean isMe = messageModel.getUser().id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();

        CharSequence[] sequences;
        if (currentDiscoverType == DiscoverType.PROFILE) {
            sequences = new CharSequence[]{
                    isMe ? LocaleController.getString("PaintDelete", R.string.PaintDelete) : LocaleController.getString("ReportChat", R.string.ReportChat),
                    LocaleController.getString("Cancel", R.string.Cancel)
            };
        } else {
            if (isMe)
                sequences =
                        new CharSequence[]{
                                LocaleController.getString("PaintDelete", R.string.PaintDelete),
                                LocaleController.getString("Cancel", R.string.Cancel)
                        };
            else {
                sequences = new CharSequence[]{
                        LocaleController.getString("DiscoverHideActivity", R.string.DiscoverHideActivity),
                        LocaleController.getString("DiscoverHideAllActivity", R.string.DiscoverHideAllActivity),
                        LocaleController.getString("ReportChat", R.string.ReportChat),
                        LocaleController.getString("Cancel", R.string.Cancel),
                };
            }
        }

        builder.setItems(sequences, (dialog, which) -> {
            if (currentDiscoverType == DiscoverType.PROFILE) {
                if (which == 0 && isMe) {
                    requestDelete(adapterPosition);
                } else if (which == 0 && !isMe) {
                    createReportMenu(adapterPosition);
                }
            } else {
                if (which == 0 && isMe) {
                    requestDelete(adapterPosition);
                } else if (which == 2 && !isMe) {
                    createReportMenu(adapterPosition);
                } else if (which == 0 && !isMe) {
                    // Hiding a single post is local only: after confirmation it posts
                    // updateDiscoverRemove, and the handler removes the post from every view and
                    // deletes it from MessagesStorage, with no server request.
                    this.builder.fragment.showDialog(
                            AlertsCreator.createDiscoverShieldAlert(getContext(),
                                    LocaleController.getString("DiscoverHideActivityDialog", R.string.DiscoverHideActivityDialog), (dialog1, which1) -> {
                                        NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, messageModel, this);
                                    }));
                } else if (which == 1 && !isMe) {
                    // Hiding all of an author's posts goes through the server via
                    // requestShieldUser, and only after the user confirms.
                    this.builder.fragment.showDialog(
                            AlertsCreator.createDiscoverShieldAlert(getContext(),
                                    LocaleController.getString("DiscoverHideAllActivityDialog", R.string.DiscoverHideAllActivityDialog), (dialog1, which1) -> {
                                        requestShieldUser(adapterPosition);
                                    }));
                }
            }
        });
        this.builder.fragment.showDialog(builder.create());
    }

    private void createReportMenu(int position) {
        BottomSheet.Builder builder = new BottomSheet.Builder(getContext());
        builder.setApplyTopPadding(false);
        builder.setTitle(LocaleController.getString("ReportChat", R.string.ReportChat));
        builder.setItems(new CharSequence[]{
                LocaleController.getString("ReportChatSpam", R.string.ReportChatSpam),
                LocaleController.getString("ReportChatViolence", R.string.ReportChatViolence),
                LocaleController.getString("ReportChatChild", R.string.ReportChatChild),
                LocaleController.getString("ReportChatPornography", R.string.ReportChatPornography),
                LocaleController.getString("ReportCopyright", R.string.ReportCopyright),
                LocaleController.getString("ReportChatOther", R.string.ReportChatOther)}, (dialog, which) -> {
            Report.Type reportType = Report.Type.ELSE;
            if (which == 0) {
                reportType = Report.Type.SPAM;
            } else if (which == 1) {
                reportType = Report.Type.VIOLENCE;
            } else if (which == 2) {
                reportType = Report.Type.ABUSE;
            } else if (which == 3) {
                reportType = Report.Type.PORN;
            } else if (which == 4) {
                reportType = Report.Type.COPYRIGHT;
            }
            requestReport(position, reportType);
        });
        this.builder.fragment.showDialog(builder.create());
    }

    private void changeProfileEmptyViewVisible(boolean visible) {
        if (profileEmptyView != null) {
            profileEmptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // 返回到顶部
    public boolean isScrollTop() {
        if (recyclerView != null) {
            // False when the list does not exist, so the scroll methods below then do nothing.
            return recyclerView.isScrollTop();
        }
        return false;
    }

    /**
     * Jumps to the top through the list's own scrollToPositionWhit, instead of scrollTop's smooth
     * scroll. Both do nothing when already at the top.
     */
    public void scrollTopWhit() {
        if (recyclerView == null || isScrollTop()) return;
        recyclerView.scrollToPositionWhit(0);
    }

    public void scrollTop() {
        if (recyclerView == null || isScrollTop()) return;
        recyclerView.smoothScrollToPosition(0);
    }


    /**
     * Asks the list to notify item 1 after 100 ms, which is shorter than the 1000 ms used after
     * data changes.
     */
    public void tryAutoPlayFirstMeida() {
        if (recyclerView != null) {
            recyclerView.delaySendFirstNotify(100, 1);
        }
    }

    public DiscoverType getDiscoverType() {
        return currentDiscoverType;
    }

    /**
     * Inside LaunchActivity this casts the activity's view with id 0 and returns it. Otherwise it
     * climbs parents only while the current view is a ViewGroup with a parent. It is called from
     * the constructor, before attachment, so outside LaunchActivity the climb stops at once.
     */
    private DrawerLayoutContainer findDrawerLayoutContainer(View view) {
        if (getContext() instanceof LaunchActivity) {
            return (DrawerLayoutContainer) ((LaunchActivity) getContext()).findViewById(0);
        }
        if (view == null) return null;
        if (view instanceof DrawerLayoutContainer) {
            return (DrawerLayoutContainer) view;
        }
        if (view instanceof ViewGroup && view.getParent() != null) {
            return findDrawerLayoutContainer((View) view.getParent());
        }
        return null;
    }

    /**
     * Same lookup as findDrawerLayoutContainer, but run lazily on attach. By then the view has
     * parents to climb when it is not inside LaunchActivity.
     */
    private FrameLayout findContentContainer(View view) {
        if (view.getContext() instanceof LaunchActivity) {
            return (FrameLayout) ((LaunchActivity) view.getContext()).findViewById(0);
        }
        if (view instanceof DrawerLayoutContainer && view.getId() == 0) {
            return (FrameLayout) view;
        }
        if (view instanceof ViewGroup && view.getParent() != null) {
            return findContentContainer((View) view.getParent());
        }
        return null;
    }

    /**
     * Collects the options DiscoverView reads straight from these package-private fields. build()
     * fills in the defaults and then constructs the view.
     */
    public static class DiscoverViewBuilder {
        BaseFragment fragment;
        int user_id;
        boolean allowRefresh = true;
        boolean allowFirstMediaAutoPlay = true;
        DiscoverType discoverType;
        ActivityProfileCell profileCell;
        View publishView;
        /**
         * Applied to the loader only when positive.
         */
        int loadingLayoutTopMargin;
        ICacheStrategy cacheStrategy;
        /**
         * Required for DETAIL. Without it request() sends nothing.
         */
        String messageId;
        RecyclerView.OnScrollListener onScrollListener;

        public DiscoverViewBuilder(BaseFragment fragment) {
            this.fragment = fragment;
        }

        public DiscoverViewBuilder allowRefresh(boolean allowRefresh) {
            this.allowRefresh = allowRefresh;
            return this;
        }


        public DiscoverViewBuilder allowFirstMediaAutoPlay(boolean allowFirstMediaAutoPlay) {
            this.allowFirstMediaAutoPlay = allowFirstMediaAutoPlay;
            return this;
        }

        public DiscoverViewBuilder userId(int userId) {
            this.user_id = userId;
            return this;
        }

        public DiscoverViewBuilder discoverType(DiscoverType discoverType) {
            this.discoverType = discoverType;
            return this;
        }

        public DiscoverViewBuilder headerProfileView(ActivityProfileCell headerView) {
            this.profileCell = headerView;
            return this;
        }

        public DiscoverViewBuilder headerPublishView(View hiddenHeaderView) {
            this.publishView = hiddenHeaderView;
            return this;
        }

        public DiscoverViewBuilder loadingLayoutTopMargin(int margign) {
            this.loadingLayoutTopMargin = margign;
            return this;
        }

        public DiscoverViewBuilder onScrollListener(RecyclerView.OnScrollListener onScrollListener) {
            this.onScrollListener = onScrollListener;
            return this;
        }

        public DiscoverViewBuilder cache(ICacheStrategy cache) {
            this.cacheStrategy = cache;
            return this;
        }

        public DiscoverViewBuilder messageInfo(String mid) {
            this.messageId = mid;
            return this;
        }

        public DiscoverView build() {
            // Preconditions.checkNotNull throws NullPointerException with these messages when the
            // fragment or the type is missing.
            Preconditions.checkNotNull(fragment, "fragment cannot be null");
            Preconditions.checkNotNull(discoverType, "must specify discoverType");
            // For PROFILE, a user id of 0 means the current account's own profile.
            if (discoverType == DiscoverType.PROFILE && user_id == 0) {
                user_id = UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId();
            }
            if (cacheStrategy == null) {
                cacheStrategy = CacheFactory.getCacheByDiscoverType(discoverType);
            }
            // Another user's profile gets DiscoverNoneCacheStrategy, so it is never filled from
            // the cache CacheFactory picks for PROFILE.
            if (cacheStrategy != null
                    && discoverType == DiscoverType.PROFILE
                    && user_id != UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
                cacheStrategy = new DiscoverNoneCacheStrategy();
            }
            return DiscoverView.createDiscoverView(this);
        }
    }

    /**
     * Must be called by the owner. Detaching does not unregister observers, cancel the feed
     * request or stop the retry loop. Any exception is logged, not thrown, and a view with no
     * parent keeps its cleanup but is not removed.
     */
    public void release() {
        try {
            unregisterNotificatio();
            ConnectionsManager.getInstance(UserConfig.selectedAccount).cancelRequest(mRequestToken, false);
            AndroidUtilities.cancelRunOnUIThread(retry);
            final ViewGroup parent = (ViewGroup) getParent();
            if (parent == null) return;
            parent.removeView(this);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Shield: every post by the shielded author is removed from the list and from
        // MessagesStorage, then the whole adapter is refreshed. The Iterator allows removal during
        // the walk.
        if (id == NotificationCenter.updateDiscoverShield) {
            final MessageModel shieldMessageModel = (MessageModel) args[0];
            AndroidUtilities.runOnUIThread(() -> {
                Iterator<MessageModel> iterator = messageModels.iterator();
                while (iterator.hasNext()) {
                    MessageModel message = iterator.next();
                    if (message.getUser() != null) {
                        if (message.getUser().id == shieldMessageModel.getUser().id) {
                            MessagesStorage.getInstance(UserConfig.selectedAccount).removeDiscoverMessage(message.getId());
                            iterator.remove();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            });
        } else if (id == NotificationCenter.updateDiscoverFollow) {
            // 如果是从调用方,UI本身已经刷新,这时在走事件是误判
            if (args.length >= 3) {
                // The third argument is the view that started the follow. That view already
                // refreshed itself, so only the other views apply args[0] (user id) and args[1]
                // (new followed state).
                if (args[2].equals(this)) return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                for (int i = 0; i < messageModels.size(); i++) {
                    MessageModel message = messageModels.get(i);
                    if (message.getUser() != null) {
                        if (message.getUser().id == (int) args[0]) {
                            message.setFollowed((boolean) args[1]);
                            adapter.notifyItemChanged(i + 1, Updates.createPayload(message, Updates.FOLLOWED));
                        }
                    }
                }
            });
        } else if (id == NotificationCenter.updateDiscoverLike) {
            // Events from views of the same type are skipped. Otherwise liked, count and like list
            // are copied onto this view's own instance, matched by id, and the row is refreshed.
            if (args[1] == currentDiscoverType) return;
            MessageModel messageModel = (MessageModel) args[0];

            MessageModel update = findUpdateMessageModel(messageModel);
            if (update == null) return;
            int index = messageModels.indexOf(update);
            if (index == -1) return;

            update.setLiked(messageModel.isLiked());
            update.setLikesCount(messageModel.getLikesCount());
            update.setMessage_likes(messageModel.getMessage_likes());

            adapter.notifyItemChanged(index + 1, Updates.createPayload(update, Updates.LIKES, Updates.LIKES_COUNT));
        } else if (id == NotificationCenter.updateDiscoverRemove) {
            MessageModel messageModel = (MessageModel) args[0];
            MessageModel update = findUpdateMessageModel(messageModel);
            if (update == null) return;
            // If the video player is playing the removed post, it is released before the row
            // disappears.
            if (VideoController.getInstance().verifyPlay(messageModel)) {
                VideoController.getInstance().release();
            }

            MessagesStorage.getInstance(UserConfig.selectedAccount).removeDiscoverMessage(update.getId());
            int index = messageModels.indexOf(update);
            if (index == -1) return;
            messageModels.remove(update);
            recyclerView.clearPoolCache();
            adapter.notifyItemRemoved(index + 1);
            // The rows next to the removed one are refreshed. If the first post was removed, the
            // new first row at adapter position 1 is refreshed and autoplay is scheduled. If the
            // last was removed (index equals the new size), the new last row at adapter position
            // size is refreshed. Otherwise the rows before and after are refreshed: removing index
            // 3 of 6 refreshes adapter positions 3 and 4.
            if (!messageModels.isEmpty()) {
                // 如果第一个元素就是被删除元素，则第１个元素修正size
                if (index == 0) {
                    adapter.notifyItemChanged(1);

                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            recyclerView.delaySendFirstNotify(1000, 1);
                        }
                    });

                }
                else if (index == messageModels.size()) {
                    adapter.notifyItemChanged(messageModels.size());

                    recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            recyclerView.delaySendFirstNotify(1000, messageModels.size());
                        }
                    });

                }
                // 前后元素修正size
                else {
                    adapter.notifyItemChanged(index - 1 + 1);
                    adapter.notifyItemChanged(index + 1);
                    recyclerView.delayNotify(2000);
                }

            }
            if (currentDiscoverType == DiscoverType.FRIENDS) {
                if (DiscoverPublishManager.getInstance(UserConfig.selectedAccount).verifyUpload()) {
                    mNoFriendsLayout.setVisibility(View.GONE);
                } else {
                    mNoFriendsLayout.setVisibility(messageModels.isEmpty()
                            ? View.VISIBLE : View.GONE);
                }

            }
        } else if (id == NotificationCenter.updateDiscoverComment) {
            // 如果是从调用方,UI本身已经刷新,这时在走事件是误判
            if (args.length >= 2) {
                // A second argument equal to this view marks the sender, which already updated
                // itself. Everyone else copies the comment count and list onto its own instance of
                // the post.
                if (args[1].equals(this)) return;
            }
            MessageModel messageModel = (MessageModel) args[0];
            MessageModel update = findUpdateMessageModel(messageModel);
            if (update == null) return;
            int index = messageModels.indexOf(update);
            if (index == -1) return;
            update.setTotal_comments_count(messageModel.getTotal_comments_count());
            update.setMessage_comments(messageModel.getMessage_comments());
            adapter.notifyItemChanged(index + 1, Updates.createPayload(update, Updates.COMMENT));
        } else if (id == NotificationCenter.updateDiscoverNewMessage) {

            // Only the FRIENDS feed takes newly published posts. The post goes to the front at
            // adapter position 1, the former first row at position 2 is refreshed when it exists,
            // and autoplay is scheduled for the new first item after layout.
            if (currentDiscoverType != DiscoverType.FRIENDS) return;
            MessageModel messageModel = (MessageModel) args[0];
            if (messageModel == null) return;
            messageModels.add(0, messageModel);

            recyclerView.clearPoolCache();
            adapter.notifyItemInserted(1);
            if (messageModels.size() > 1) adapter.notifyItemRangeChanged(2, 1);

            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    recyclerView.delaySendFirstNotify(1000, 1);
                }
            });

        } else if (id == NotificationCenter.updateDiscoverConnectToInternet) {
            // Skipped by the view that sent the event. Every other view cancels its pending retry
            // and runs initRequest again, which also removes an offline placeholder.
            if (args[0].equals(this)) return;
            AndroidUtilities.cancelRunOnUIThread(retry);
            initRequest();
        } else if (id == NotificationCenter.updateDiscoverStartPublish) {
            // 开始发布时隐藏空提示并回到顶部
            if (currentDiscoverType == DiscoverType.FRIENDS) {
                // When publishing starts, the FRIENDS empty hint is hidden and the list jumps to
                // the top, where the new post will appear.
                if (mNoFriendsLayout.getVisibility() == View.VISIBLE) {
                    mNoFriendsLayout.setVisibility(View.GONE);
                }
            }
            recyclerView.scrollToPosition(0);
        }

    }

    /**
     * Matches by post id through a Guava filtered view and returns the first match, or null. The
     * result is this view's own instance, which may be a different object from the one carried by
     * the event.
     */
    private MessageModel findUpdateMessageModel(MessageModel messageModel) {
        Collection<MessageModel> filter = Collections2.filter(messageModels, input -> input.getId().equals(messageModel.getId()));
        List<MessageModel> update = Lists.newArrayList(filter);
        if (update == null || update.isEmpty()) return null;
        return update.get(0);
    }

    public void refreshVisibility() {
        // 如果是好友或关注列表刷新一下visible
        if (currentDiscoverType == DiscoverType.FRIENDS
                || currentDiscoverType == DiscoverType.FOLLOW) {
            // FRIENDS and FOLLOW hide their list while a secondary-passcode login is active, and
            // show it otherwise.
            recyclerView.setVisibility(SharedConfig.sIsSecondaryPasscodeLogin ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public boolean onRequestInterceptTouchEvent(MotionEvent ev) {
        // Returns false for every event.
        return false;
    }
}
