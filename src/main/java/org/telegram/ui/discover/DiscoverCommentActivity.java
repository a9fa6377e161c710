/*
 * Shows the comment thread of one discover message and lets the user add, reply to and delete
 * comments. Top-level comments are loaded in pages into the flat list `nodes` as FirstCommentNode
 * rows, and each row's replies are fetched on demand as SecondCommentNode sub-items, which the
 * adapter expands beneath it. Tapping another user's comment stores a reply target in
 * replayComment or replayCommentComment, and the keyboard's send callback reads that target to
 * pick one of three create paths. New comments are inserted at once with a publishing flag and a
 * local ID, then queued, and static delegates update them when the server answers. Each change is
 * written into messageModel and broadcast with updateDiscoverComment so other screens stay in
 * step.
 */
package org.telegram.ui.discover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SizeNotifierFrameLayout;
import org.telegram.ui.NewProfileActivity;
import org.telegram.ui.discover.adapters.DiscoverCommentAdapter;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.DisocverCommentRequest;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.PageIndicator;
import org.telegram.ui.discover.api.RequestType;
import org.telegram.ui.discover.api.ResultCode;
import org.telegram.ui.discover.api.model.CommentCommentModel;
import org.telegram.ui.discover.api.model.CommentModel;
import org.telegram.ui.discover.api.model.MessageCommentModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestCreateCommentCommentModel;
import org.telegram.ui.discover.api.model.reqeust.RequestCreateMessageCommentModel;
import org.telegram.ui.discover.api.model.reqeust.RequestDeleteCommentCommentModel;
import org.telegram.ui.discover.api.model.reqeust.RequestDeleteMessageCommentModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetCommentCommentModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageCommentsModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseCreateMessageCommentModel;
import org.telegram.ui.discover.api.model.response.ResponseEmptyMessageModel;
import org.telegram.ui.discover.api.model.response.ResponseGetCommentCommentModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageCommentsModel;
import org.telegram.ui.discover.bean.FirstCommentNode;
import org.telegram.ui.discover.bean.SecondCommentNode;
import org.telegram.ui.discover.filter.IAspect;
import org.telegram.ui.discover.header.BezierCircleHeader;
import org.telegram.ui.discover.keyboard.Keyboard;

/**
 * 评论
 */
public class DiscoverCommentActivity extends BaseFragment implements IAspect {

    /**
     * Message whose comments are shown. It is read from the arguments in onFragmentCreate and then
     * changed in place (total count, comment list) before each notifyEvent broadcast.
     */
    private MessageModel messageModel;

    /**
     * Flat adapter data: a FirstCommentNode for each top-level comment, followed by its
     * SecondCommentNode reply rows while it is expanded. The adapter is built with this list, and
     * positions from adapter callbacks are used to index it directly.
     */
    private List<MultiItemEntity> nodes = new ArrayList<>();

    /**
     * Top-level comments received from the server, in page order. Only its last entry matters, as
     * the cursor for the next page. Locally created comments go into nodes and messageModel but
     * not into this list.
     */
    private List<MessageCommentModel> messageCommentModelList = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;

    private Keyboard keyboard;

    private SizeNotifierFrameLayout sizeNotifierFrameLayout;

    /**
     * Reply target set when the user taps another user's top-level comment. Only one of this and
     * replayCommentComment is non-null at a time, and reset clears both.
     */
    private MessageCommentModel replayComment;

    /**
     * Reply target set when the user taps another user's reply. The reply's message_comment_id
     * names the top-level comment the new reply belongs under.
     */
    private CommentCommentModel replayCommentComment;

    private RecyclerView recyclerView;

    private DiscoverCommentAdapter commentAdapter;

    /**
     * Empty-state view. It stays hidden until a load finishes with no nodes, or until a deletion
     * empties the adapter.
     */
    private LinearLayout mEmptyView;

    /**
     * Bundle key under which create stores the serialized MessageModel and onFragmentCreate reads
     * it back.
     */
    public static final String MESSAGE_KEY = "MESSAGE_KEY";

    public static final String EVENT_KEY = "EVENT_KEY";

    /**
     * Private, so instances are built through create, which guarantees the message argument is
     * present.
     */
    private DiscoverCommentActivity(Bundle bundle) {
        super(bundle);
    }

    public static DiscoverCommentActivity create(MessageModel messageModel) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MESSAGE_KEY, messageModel);
        return new DiscoverCommentActivity(bundle);
    }

    @Override
    public boolean onFragmentCreate() {
        // Returning false when the argument is missing marks creation as failed, so all later code
        // can use messageModel without a null check.
        messageModel = (MessageModel) getArguments().getSerializable(MESSAGE_KEY);
        return messageModel != null;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View createView(Context context) {
        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the custom layout
        // below can place the input bar above it. onFragmentDestroy restores the default mode.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("DiscoverComment", R.string.DiscoverComment));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The action bar reports its back button as id -1.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Root layout that stacks the action bar, the list, the input bar and the emoji popup. It
        // keeps the popup in the space the soft keyboard would otherwise use.
        fragmentView = sizeNotifierFrameLayout = new SizeNotifierFrameLayout(context) {

            // Measured height of the input bar, or 0 in preview mode. It is used only to size the
            // popup in multi-window mode.
            int inputFieldHeight = 0;

            @Override
            protected boolean isActionBarVisible() {
                return actionBar.getVisibility() == View.VISIBLE;
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);

                setMeasuredDimension(widthSize, heightSize);

                // heightSize is reduced step by step (padding, action bar, emoji padding), and
                // only the multi-window popup size reads the result; other children get the
                // parent's spec unchanged.
                heightSize -= getPaddingTop();

                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();
                if (actionBar.getVisibility() == View.VISIBLE) {
                    heightSize -= actionBarHeight;
                }

                // A keyboard height of at most 20dp is treated as the soft keyboard being closed.
                // Outside multi-window, the emoji panel's padding is then taken out of the
                // available height.
                if (getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow) {
                    heightSize -= keyboard.getEmojiPadding();
                }

                int childCount = getChildCount();

                // The input bar is measured before the loop so its height is known when the popup
                // is sized. The loop skips it and the action bar because both are already
                // measured.
                measureChildWithMargins(keyboard, widthMeasureSpec, 0, heightMeasureSpec, 0);
                inputFieldHeight = inPreviewMode ? 0 : keyboard.getMeasuredHeight();

                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child == null || child.getVisibility() == GONE || child == keyboard || child == actionBar) {
                        continue;
                    }
                    // Popup sizing: in multi-window it fills the space above the input bar (capped
                    // at 320dp on tablets), and otherwise it takes its layout-param height
                    // exactly. Example: heightSize 1000, inputFieldHeight 100, actionBarHeight
                    // 150, status bar 60, padding 0 gives 1000 - 100 + 150 - 60 = 990.
                    if (keyboard.isPopupView(child)) {
                        if (AndroidUtilities.isInMultiwindow) {
                            if (AndroidUtilities.isTablet()) {
                                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.min(AndroidUtilities.dp(320), heightSize - inputFieldHeight + actionBarHeight - AndroidUtilities.statusBarHeight + getPaddingTop()), MeasureSpec.EXACTLY));
                            } else {
                                child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightSize - inputFieldHeight + actionBarHeight - AndroidUtilities.statusBarHeight + getPaddingTop(), MeasureSpec.EXACTLY));
                            }
                        } else {
                            child.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY));
                        }
                    } else {
                        measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    }
                }
            }

            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                final int count = getChildCount();

                // While the soft keyboard is closed, the bottom band reserved for the emoji panel
                // is clipped off, and CENTER and BOTTOM children are placed above it.
                int paddingBottom = getKeyboardHeight() <= AndroidUtilities.dp(20) && !AndroidUtilities.isInMultiwindow ? keyboard.getEmojiPadding() : 0;
                setBottomClip(paddingBottom);

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    // With the add order in createView, child 0 is the empty view. It is laid out
                    // at the origin at its measured size, ignoring gravity and the action bar
                    // offset.
                    if (i == 0) {
                        child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                        continue;
                    }
                    if (child == null || child.getVisibility() == GONE) {
                        continue;
                    }
                    final LayoutParams lp = (LayoutParams) child.getLayoutParams();

                    final int width = child.getMeasuredWidth();
                    final int height = child.getMeasuredHeight();
                    int childLeft;
                    int childTop;

                    int gravity = lp.gravity;
                    // -1 means no gravity was set, so top-left is used, as in FrameLayout.
                    if (gravity == -1) {
                        gravity = Gravity.TOP | Gravity.LEFT;
                    }

                    final int absoluteGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;

                    switch (absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                        case Gravity.CENTER_HORIZONTAL:
                            // Centering between l and r, shifted by the difference of the side
                            // margins.
                            childLeft = (r - l - width) / 2 + lp.leftMargin - lp.rightMargin;
                            break;
                        case Gravity.RIGHT:
                            childLeft = r - width - lp.rightMargin;
                            break;
                        case Gravity.LEFT:
                        default:
                            childLeft = lp.leftMargin;
                    }

                    switch (verticalGravity) {
                        case Gravity.TOP:
                            // TOP children start below a visible action bar, and in preview mode
                            // on API 21+ also below the status bar.
                            childTop = lp.topMargin + getPaddingTop();
                            if (child != actionBar) {
                                if (actionBar.getVisibility() == VISIBLE) {
                                    childTop += actionBar.getMeasuredHeight();
                                    if (inPreviewMode && Build.VERSION.SDK_INT >= 21) {
                                        childTop += AndroidUtilities.statusBarHeight;
                                    }
                                }
                            }
                            break;
                        case Gravity.CENTER_VERTICAL:
                            childTop = ((b - paddingBottom) - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                            break;
                        case Gravity.BOTTOM:
                            // The input bar uses Gravity.BOTTOM, so it sits on top of the reserved
                            // band. Example: b - t = 1800, paddingBottom 600, height 120, no
                            // margin gives childTop 1800 - 600 - 120 = 1080.
                            childTop = ((b - paddingBottom) - t) - height - lp.bottomMargin;
                            break;
                        default:
                            childTop = lp.topMargin;
                    }

                    // The popup overrides gravity. In multi-window it overlaps the top of the
                    // input bar by 1dp, and otherwise it fills the band directly below the bar.
                    if (keyboard.isPopupView(child)) {
                        if (AndroidUtilities.isInMultiwindow) {
                            childTop = keyboard.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1);
                        } else {
                            childTop = keyboard.getBottom();
                        }
                    } else if (child == actionBar) {
                        if (inPreviewMode && Build.VERSION.SDK_INT >= 21) {
                            childTop += AndroidUtilities.statusBarHeight;
                        }
                        // The action bar's position is shifted up by the top padding, since the
                        // TOP case added that padding.
                        childTop -= getPaddingTop();
                    }
                    child.layout(childLeft, childTop, childLeft + width, childTop + height);
                }
                // Runs after every layout pass, once the children have their final positions.
                notifyHeightChanged();
            }
        };

        // The order matters: the refresh layout must exist before the recycler view is added to
        // it, the keyboard is inserted relative to the current child count, and initRequest needs
        // the refresh listeners that createRefreshLayout installs.
        createEmptyView(context);

        createRefreshLayout(context);

        createRecyclerView(context);

        createKeyboard();

        initRequest();

        return fragmentView;
    }

    private void createEmptyView(Context context) {
        mEmptyView = new LinearLayout(context);
        // Built hidden. The bottom padding of 20 lifts the centered image and text slightly.
        mEmptyView.setPadding(0, 0, 0, AndroidUtilities.dp(20));
        mEmptyView.setOrientation(LinearLayout.VERTICAL);
        mEmptyView.setGravity(Gravity.CENTER);

        final ImageView infoImageView = new ImageView(context);
        infoImageView.setImageDrawable(infoImageView.getContext().getResources().getDrawable(R.drawable.discover_no_comment));
        // MULTIPLY tints the drawable with the theme colour that the text below also uses.
        infoImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("discoverEmptyComment"), PorterDuff.Mode.MULTIPLY));
        mEmptyView.addView(infoImageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));

        final TextView textView = new TextView(context);
        textView.setTextSize(14);
        textView.setText(LocaleController.getString("DiscoverEmptyComment", R.string.DiscoverEmptyComment));
        textView.setTextColor(Theme.getColor("discoverEmptyComment"));
        textView.setGravity(Gravity.CENTER);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.addView(textView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 0, 23, 0, 0));

        sizeNotifierFrameLayout.addView(mEmptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));
    }

    private void initRequest() {
        // Starting an automatic refresh fires the refresh listener, so the first page is loaded by
        // request(true) under the refresh animation.
        refreshLayout.autoRefresh();
    }

    /**
     * Loads one page of top-level comments, using the id of the last loaded comment as the cursor.
     * On refresh, or with nothing loaded yet, the cursor is empty. Example: loaded ids a, b, c and
     * load more sends message_comment_id "c" with the MORE page flag.
     */
    private void request(boolean refresh) {
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_GET_MESSAGE_COMMENTS);
        RequestGetMessageCommentsModel body = new RequestGetMessageCommentsModel();
        body.setMessage_id(messageModel.getId());
        String lastId = "";
        if (!refresh && !messageCommentModelList.isEmpty()) {
            lastId = messageCommentModelList.get(messageCommentModelList.size() - 1).getId();
        }
        body.setMessage_comment_id(lastId);
        body.setPage(refresh ? PageIndicator.DISCOVER_PAGE_REFRESH : PageIndicator.DISCOVER_PAGE_MORE);
        requestModel.setBody(body);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseGetMessageCommentsModel>() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void on(ResponseGetMessageCommentsModel model) {

                // A null list finishes the request without touching nodes, so a refresh that
                // returns nothing keeps the old content on screen.
                if (model.getMessage_comments() == null) {
                    requestFinish(model);
                    return;
                }

                // Old data is cleared only here, after the response arrives, so the list stays
                // visible while a refresh is in progress.
                if (refresh) {
                    nodes.clear();
                    messageCommentModelList.clear();
                }

                // On load more, the new FirstCommentNodes are appended at the end of nodes, after
                // any reply rows that are expanded there.
                messageCommentModelList.addAll(model.getMessage_comments());

                for (MessageCommentModel comment : model.getMessage_comments()) {
                    FirstCommentNode firstCommentNode = new FirstCommentNode();
                    firstCommentNode.setComment(comment);
                    nodes.add(firstCommentNode);
                }
                // A full rebind, because a refresh can replace every row.
                commentAdapter.notifyDataSetChanged();

                requestFinish(model);

            }

            @Override
            public void error(ResultCode resultCode) {
                // The server no longer has the message. The user is told, other screens are asked
                // to drop it, and this screen closes.
                if (resultCode == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {

                    Toast.makeText(ApplicationLoader.mActivity.get(), LocaleController.getString("DiscoverDeleted", R.string.DiscoverDeleted), Toast.LENGTH_SHORT).show();

                    NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, messageModel);

                    finishFragment();
                } else {
                    // Other errors stop the refresh or load animation. With a null model, load
                    // more is also switched off.
                    requestFinish(null);
                }
            }

            // Stops the animation that matches the request type and shows the empty view when no
            // rows remain. Load more stays enabled only while the server's count exceeds
            // nodes.size(), a size that includes any expanded reply rows. Example: count 25 with
            // 20 rows keeps it on, and count 25 with 25 rows turns it off.
            private void requestFinish(ResponseGetMessageCommentsModel model) {
                if (refresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                mEmptyView.setVisibility(nodes.isEmpty() ? View.VISIBLE : View.GONE);
                refreshLayout.setEnableLoadMore(model != null && model.getCount() > nodes.size());
            }
        });

    }

    /**
     * Fetches up to 5 replies of the top-level comment that owns the row at position; a reply row
     * is resolved to its parent. refresh loads the first page and rebuilds the sub-items, and
     * otherwise the next page is inserted after position. A non-null callback takes over expansion
     * and is posted to the UI thread at the end.
     */
    private void requestReplys(View view, int position, boolean refresh, Runnable callback) {
        RequestModel requestModel = new RequestModel();
        MessageCommentModel messageCommentModel = getMessageCommentModelInNodes(position);
        if (messageCommentModel == null) return;
        requestModel.setServer(MomentServer.SERVER_NAME_GET_COMMENT_COMMENTS);
        RequestGetCommentCommentModel body = new RequestGetCommentCommentModel();
        String lastId = "";
        List<CommentCommentModel> comments = messageCommentModel.getComments();
        // The cursor is the id of the last cached reply, but it is sent only when loading more.
        if(comments != null && !comments.isEmpty()) {
            lastId = comments.get(comments.size() - 1).getId();
        }
        body.setComment_comment_id(refresh ? "" : lastId);
        body.setMessage_comment_id(messageCommentModel.getId());
        body.setPage(refresh ? PageIndicator.DISCOVER_PAGE_REFRESH : PageIndicator.DISCOVER_PAGE_MORE);
        body.setSize(5);
        requestModel.setBody(body);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseGetCommentCommentModel>() {

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void on(ResponseGetCommentCommentModel model) {
                if (model.getComment_comment() != null) {
                    for (CommentCommentModel commentModel : model.getComment_comment()) {
                        // Each fetched reply's nested comment gets the top-level comment's id, the
                        // same form requestCreateCommentComment gives locally created replies.
                        commentModel.getComment().setId(messageCommentModel.getId());
                    }
                }

                List<CommentCommentModel> comments = messageCommentModel.getComments();
                if (comments == null) {
                    comments = new ArrayList<>();
                }

                // Refresh drops every cached reply except those still publishing, then puts the
                // server page in front of them. Example: cached r1, r2 and a publishing p, with
                // server s1..s5, gives s1..s5, p.
                if (refresh) {
                    Iterator<CommentCommentModel> iterator = comments.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().isPublishing()) {
                            iterator.remove();
                        }
                    }
                    if (model.getComment_comment() != null) {
                        comments.addAll(0, model.getComment_comment());
                    }
                    messageCommentModel.setComments(comments);

                    // The sub-items are rebuilt from the merged list, and each node carries the
                    // server's total reply count.
                    List<SecondCommentNode> secondCommentNodeList = new ArrayList<>();
                    for (CommentCommentModel commentModel : messageCommentModel.getComments()) {
                        SecondCommentNode node = new SecondCommentNode();
                        node.setComment(commentModel);
                        node.setCount(model.getCount());
                        secondCommentNodeList.add(node);
                    }
                    ((FirstCommentNode) (nodes.get(position))).setSubItems(secondCommentNodeList);
                    if (callback == null) {
                        // Without a callback the fetch expands the row itself.
                        // requestCreateCommentComment passes notifyAndExpand as the callback
                        // instead.
                        commentAdapter.expand(position, true);
                    }
                } else {
                    if (model.getComment_comment() != null) {
                        // Load more: new rows go right after position (the row whose "more" button
                        // was tapped) and are also added to the parent node's sub-items and to the
                        // cached replies. Example: position 7 with 3 replies inserts rows 8, 9 and
                        // 10.
                        int parent = commentAdapter.getParentPosition(nodes.get(position));
                        FirstCommentNode firstCommentNode = (FirstCommentNode) nodes.get(parent);
                        for (int i = 0; i < model.getComment_comment().size(); i++) {
                            CommentCommentModel commentModel = model.getComment_comment().get(i);
                            SecondCommentNode node = new SecondCommentNode();
                            node.setComment(commentModel);
                            node.setCount(model.getCount());
                            firstCommentNode.addSubItem(node);
                            messageCommentModel.getComments().add(commentModel);
                            commentAdapter.getData().add(position + i + 1, node);
                            commentAdapter.notifyItemInserted(position + i + 1);
                        }
                        // Rebinds the tapped row. The scroll then targets the middle of the new
                        // batch; for example, 7 + 5 / 2 = 9.
                        commentAdapter.notifyItemChanged(position);
                        recyclerView.scrollToPosition(position + model.getComment_comment().size() / 2);
                    }
                }

                if (callback != null) {
                    AndroidUtilities.runOnUIThread(callback);
                }
            }
        });
    }

    /**
     * Adds a reply optimistically and queues the create request. messageId is the top-level
     * comment id, and commentId is empty for a reply to a top-level comment or the answered
     * reply's id otherwise. It needs one reply target to be set, and it reads the row index stored
     * on that target by the click handler.
     */
    private void requestCreateCommentComment(BaseQuickAdapter adapter, String messageId, String commentId, String contents) {
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_CREATE_COMMENT_COMMENT);
        RequestCreateCommentCommentModel body = new RequestCreateCommentCommentModel();
        body.setMessage_comment_id(messageId);
        body.setComment_id(commentId);
        body.setContents(contents);
        requestModel.setBody(body);
        requestModel.setRequestType(RequestType.POST);

        int parent = replayComment != null ? replayComment.getParent() : replayCommentComment.getParent();
        FirstCommentNode node = (FirstCommentNode) (nodes.get(parent));
        MessageCommentModel commentModel = node.getComment();
        SecondCommentNode secondCommentNode = new SecondCommentNode();
        CommentCommentModel reply = new CommentCommentModel();
        // The request time becomes the local ID that CreateCommentCommentRequestDelegate matches
        // to find this row after success.
        reply.setLocalID(requestModel.getTime());
        reply.setPublishing(true);
        reply.setMeAdd(true);
        reply.setUser(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        reply.setMessage_comment_id(messageId);
        reply.setContents(contents);
        // The delegate reads locals back by index, 0 as the message and 1 as the reply, so this
        // order must be kept.
        requestModel.getLocals().add(messageModel);
        requestModel.getLocals().add(reply);

        // Records whom the reply answers: the top-level comment's id, plus either that comment's
        // author or the tapped reply's author.
        CommentModel comment = new CommentModel();
        comment.setId(commentModel.getId());
        TLRPC.User user = replayComment != null ? commentModel.getUser_info() : replayCommentComment.getUser();
        comment.setUser(user.id);
        reply.setComment(comment);

        secondCommentNode.setComment(reply);

        List<CommentCommentModel> comments = commentModel.getComments();
        if (comments == null) {
            comments = new ArrayList<>();
        }
        comments.add(reply);
        commentModel.setComments(comments);

        List<SecondCommentNode> secondCommentNodeList = node.getSubItems();
        if (secondCommentNodeList == null) {
            secondCommentNodeList = new ArrayList<>();
        }

        // Three cases. The comment has replies and they are loaded: append, then either expand or
        // insert one row. It has replies that are not loaded yet: showReply stays true, and a
        // refresh fetch runs, which keeps this publishing reply. It has no replies: add it as the
        // only sub-item and expand.
        boolean showReply = true;
        if (commentModel.getComment_count() > 0) {
            commentModel.setComment_count(commentModel.getComment_count() + 1);
            if (!secondCommentNodeList.isEmpty()) {
                showReply = false;
                secondCommentNodeList.add(secondCommentNode);
                ((FirstCommentNode) (nodes.get(parent))).setSubItems(secondCommentNodeList);
                if (!((IExpandable) adapter.getItem(parent)).isExpanded()) {
                    notifyAndExpand(parent);
                } else {
                    int firstCommentNodeIndex = 0;
                    // Finds the next top-level row after the parent, so the new reply becomes the
                    // last visible reply. Example: rows F0, S, S, F3 with parent 0 gives insertion
                    // at 3.
                    for (int i = nodes.indexOf(adapter.getItem(parent)) + 1; i < nodes.size(); i++) {
                        if (nodes.get(i) instanceof FirstCommentNode) {
                            firstCommentNodeIndex = i;
                            break;
                        }
                    }
                    // The search starts after the parent, so 0 can only mean no later top-level
                    // row, and the reply then goes at the end.
                    if (firstCommentNodeIndex == 0) {
                        firstCommentNodeIndex = nodes.size();
                    }
                    notifyExpandedChange(parent, firstCommentNodeIndex, secondCommentNode);
                }
            }
        } else {
            commentModel.setComment_count(commentModel.getComment_count() + 1);
            showReply = false;
            secondCommentNodeList.add(secondCommentNode);
            ((FirstCommentNode) (nodes.get(parent))).setSubItems(secondCommentNodeList);
            notifyAndExpand(parent);
        }

        if (showReply) {
            // The callback makes requestReplys skip its own expand, so notifyAndExpand does it
            // once the fetched page is merged.
            requestReplys(null, parent, true, () -> notifyAndExpand(parent));
        }

        // The reply targets are cleared only after parent and user were read from them above.
        reset();

        messageModel.setTotal_comments_count(messageModel.getTotal_comments_count() + 1);

        // 全局更新
        notifyEvent();

        // Create requests go through the DisocverCommentRequest queue instead of being sent
        // directly. The delegate holds the fragment weakly.
        DisocverCommentRequest.getInstance().put(requestModel, new CreateCommentCommentRequestDelegate(this));
    }


    /**
     * Rebinds the top-level row so its reply count and button update, then expands it with
     * animation.
     */
    private void notifyAndExpand(int parent) {
        commentAdapter.notifyItemChanged(parent);
        commentAdapter.expand(parent, true);
    }

    /**
     * Inserts one reply row into the adapter data at firstCommentNodeIndex and announces it, for a
     * row that is already expanded.
     */
    private void notifyExpandedChange(int parent, int firstCommentNodeIndex, MultiItemEntity node) {
        commentAdapter.getData().add(firstCommentNodeIndex, node);
        commentAdapter.notifyItemChanged(parent);
        commentAdapter.notifyItemInserted(firstCommentNodeIndex);
    }

    private void reset() {
        replayComment = null;
        replayCommentComment = null;
    }

    /**
     * Adds a top-level comment optimistically at the top and queues its create request. locals
     * holds the message, the comment and 0, and CreateCommentRequestDelegate reads back indices 0
     * and 1.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void requestCreateComment(BaseQuickAdapter adapter, String contents) {
        mEmptyView.setVisibility(View.GONE);
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_CREATE_MESSAGE_COMMENT);
        RequestCreateMessageCommentModel body = new RequestCreateMessageCommentModel();
        body.setMessage_id(messageModel.getId());
        body.setContents(contents);
        requestModel.setBody(body);
        requestModel.setRequestType(RequestType.POST);
        FirstCommentNode node = new FirstCommentNode();
        MessageCommentModel comment = new MessageCommentModel();
        // Until the server answers, the comment has no id. The click handler ignores rows in that
        // state.
        comment.setLocalID(requestModel.getTime());
        comment.setPublishing(true);
        comment.setUser_info(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        comment.setContents(contents);
        node.setComment(comment);
        requestModel.getLocals().add(messageModel);
        requestModel.getLocals().add(comment);
        requestModel.getLocals().add(0);
        // The new comment is inserted at row 0 and the list scrolls there so the user sees it.
        nodes.add(0, node);
        adapter.notifyItemInserted(0);
        recyclerView.scrollToPosition(0);

        messageModel.setTotal_comments_count(messageModel.getTotal_comments_count() + 1);

        // The comment is also added to messageModel's own list so other screens see it through
        // notifyEvent. It is not added to messageCommentModelList, so the paging cursor does not
        // change.
        List<MessageCommentModel> messageCommentModelList = messageModel.getMessage_comments();
        if (messageCommentModelList == null) {
            messageCommentModelList = new ArrayList<>();
        }
        messageCommentModelList.add(comment);
        messageModel.setMessage_comments(messageCommentModelList);

        // 全局更新
        notifyEvent();

        DisocverCommentRequest.getInstance().put(requestModel, new CreateCommentRequestDelegate(this));
    }

    /**
     * Deletes a top-level comment on the server, and only on success removes its row and corrects
     * the shared message totals.
     */
    private void requestDeleteComment(int position) {
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_DELETE_MESSAGE_COMMENT);
        RequestDeleteMessageCommentModel body = new RequestDeleteMessageCommentModel();
        body.setMessage_id(messageModel.getId());
        MessageCommentModel comment = ((FirstCommentNode) (nodes.get(position))).getComment();
        body.setComment_id(comment.getId());
        requestModel.setBody(body);
        requestModel.setRequestType(RequestType.POST);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            @SuppressLint({"NotifyDataSetChanged", "NonConstantResourceId"})
            @Override
            public void on(ResponseEmptyMessageModel response) {
                FirstCommentNode node = ((FirstCommentNode) (nodes.get(position)));
                if (node.isExpanded()) {
                    // Collapsing first removes the reply rows below it. position still points at
                    // this node, because its sub rows follow it.
                    commentAdapter.collapse(position, false);
                }
                nodes.remove(position);
                commentAdapter.notifyItemRemoved(position);

                if (commentAdapter.getData().isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }

                List<MessageCommentModel> messageCommentModelList = messageModel.getMessage_comments();
                if (messageCommentModelList == null) {
                    messageCommentModelList = new ArrayList<>();
                }

                // Removes the match and breaks at once, because removing from a list inside a
                // for-each loop and then continuing would throw ConcurrentModificationException.
                for (MessageCommentModel model : messageCommentModelList) {
                    if (comment.getId().equals(model.getId())) {
                        messageCommentModelList.remove(model);
                        break;
                    }
                }

                // The total drops by the comment itself plus its replies. Example: a total of 10
                // and a comment with 3 replies gives 6.
                messageModel.setTotal_comments_count(messageModel.getTotal_comments_count() - node.getComment().getComment_count() - 1);
                messageModel.setMessage_comments(messageCommentModelList);

                // 全局更新
                notifyEvent();

            }
        });
    }

    /**
     * Deletes one reply on the server. The node and its model are captured now, so the success
     * callback removes them by identity.
     */
    private void requestDeleteCommentComment(int position, int parent) {
        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_DELETE_COMMENT_COMMENT);
        RequestDeleteCommentCommentModel body = new RequestDeleteCommentCommentModel();
        SecondCommentNode node = (SecondCommentNode) (nodes.get(position));
        CommentCommentModel reply = node.getComment();
        body.setComment_id(reply.getId());
        requestModel.setBody(body);
        requestModel.setRequestType(RequestType.POST);
        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void on(ResponseEmptyMessageModel response) {
                nodes.remove(node);

                FirstCommentNode firstCommentNode = ((FirstCommentNode) (nodes.get(parent)));
                firstCommentNode.getSubItems().remove(node);

                MessageCommentModel messageCommentModel = firstCommentNode.getComment();
                messageCommentModel.getComments().remove(reply);

                // When no cached replies remain, the parent is marked collapsed, so its reply
                // button shows the collapsed state on rebind.
                if (messageCommentModel.getComments().size() <= 0) {
                    ((IExpandable) nodes.get(parent)).setExpanded(false);
                }

                commentAdapter.notifyItemRemoved(position);
                commentAdapter.notifyItemChanged(parent);

                // Both the parent's reply count and the message total go down by one.
                messageCommentModel.setComment_count(messageCommentModel.getComment_count() - 1);

                messageModel.setTotal_comments_count(messageModel.getTotal_comments_count() - 1);

                List<MessageCommentModel> messageCommentModelList = messageModel.getMessage_comments();
                if (messageCommentModelList == null) {
                    messageCommentModelList = new ArrayList<>();
                }
                // Copies the updated reply list onto the matching entry of messageModel's comment
                // list, matched by id.
                for (MessageCommentModel model : messageCommentModelList) {
                    if (model.getId().equals(messageCommentModel.getId())) {
                        model.setComments(messageCommentModel.getComments());
                        messageModel.setMessage_comments(messageCommentModelList);
                        break;
                    }
                }

                // 全局更新
                notifyEvent();

            }
        });
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    /**
     * Broadcasts the changed message on this fragment's account so other screens can refresh their
     * copies.
     */
    private void notifyEvent() {
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel);
    }

    /**
     * Returns the top-level comment that owns a row. For a reply row it recurses once through the
     * parent position. It returns null when the entry is null or of another type.
     */
    private MessageCommentModel getMessageCommentModelInNodes(int position) {
        MultiItemEntity multiItemEntity = nodes.get(position);
        if (multiItemEntity == null) return null;
        MessageCommentModel messageCommentModel = null;

        if (multiItemEntity instanceof FirstCommentNode) {
            messageCommentModel = ((FirstCommentNode) multiItemEntity).getComment();
        } else if (multiItemEntity instanceof SecondCommentNode) {
            int index = commentAdapter.getParentPosition(multiItemEntity);
            messageCommentModel = getMessageCommentModelInNodes(index);
        }

        return messageCommentModel;
    }

    private void createRefreshLayout(Context context) {
        // While the keyboard is visible, a touch on the list closes it and is intercepted, so it
        // does not reach the list. Otherwise false lets the children handle it.
        refreshLayout = new SmartRefreshLayout(context) {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                boolean result = keyboard.isKeyboardVisible();
                if (result) {
                    keyboard.closeKeyboard();
                }
                return result;
            }
        };
        refreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.setEnableRefresh(true);
        // Load more stays off until requestFinish learns the server count.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getParentActivity()));
        BallPulseFooter footer = new BallPulseFooter(getParentActivity());
        footer.setAnimatingColor(Theme.getColor("navigationBarSelector"));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> request(false));
        refreshLayout.setOnRefreshListener(refreshLayout -> request(true));
        // Fills the root with a bottom margin of 100 and draws its refresh header and footer with
        // the theme colours.
        sizeNotifierFrameLayout.addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 0, 0, 0, 0, 100));
    }

    private void createRecyclerView(Context context) {
        recyclerView = new RecyclerView(context);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        commentAdapter = new DiscoverCommentAdapter(nodes);
        // Row tap: for another user's comment it stores the reply target and opens the keyboard,
        // and for the user's own comment it shows the delete menu. parent is the owning top-level
        // row, which createMenu compares with position to tell the two row kinds apart.
        commentAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            MultiItemEntity multiItemEntity = nodes.get(position);
            int parent = commentAdapter.getParentPosition(multiItemEntity);
            if (baseQuickAdapter.getItemViewType(position) == DiscoverCommentAdapter.FIRST_NODE_TYPE) {
                MessageCommentModel comment = ((FirstCommentNode) (nodes.get(parent))).getComment();
                // An empty id means the comment is still publishing, so it can be neither replied
                // to nor deleted yet.
                if (TextUtils.isEmpty(comment.getId())) {
                    return;
                }
                // Stops without opening the keyboard when verifyUserEnable rejects the author.
                if (!AndroidUtilities.verifyUserEnable(getParentActivity(), comment.getUser_info())) {
                    return;
                }
                if (comment.getUser_info().id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
                    createMenu(position, parent);
                    return;
                }
                keyboard.updateFieldHint(String.format(LocaleController.getString("DiscoverCommentReply", R.string.DiscoverCommentReply), UserObject.getUserName(comment.getUser_info())));
                replayComment = comment;
                // The row index is stored on the target, because requestCreateCommentComment later
                // uses it to find the parent node.
                comment.setParent(parent);
                replayCommentComment = null;
            } else {
                SecondCommentNode node = (SecondCommentNode) baseQuickAdapter.getItem(position);
                if (!AndroidUtilities.verifyUserEnable(getParentActivity(), node.getComment().getUser())) {
                    return;
                }
                // Same checks for a reply row, with the author taken from the reply itself.
                if (TextUtils.isEmpty(node.getComment().getId())) {
                    return;
                }
                if (node.getComment().getUser().id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
                    createMenu(position, parent);
                    return;
                }
                keyboard.updateFieldHint(String.format(LocaleController.getString("DiscoverCommentReply", R.string.DiscoverCommentReply), UserObject.getUserName(node.getComment().getUser())));
                replayCommentComment = node.getComment();
                // Stores the index of the owning top-level row, not the reply row, so the new
                // reply is attached under that parent.
                replayCommentComment.setParent(parent);
                replayComment = null;
            }

            keyboard.openKeyboard();
        });
        // Child views of a row: the reply button toggles the reply list, "more" loads the next
        // page of replies, and the avatar opens a profile.
        commentAdapter.setOnItemChildClickListener((baseQuickAdapter, view, position) -> {
            switch (view.getId()) {
                case R.id.id_discover_comment_item_reply:
                    //  查看回复
                    if (((IExpandable) nodes.get(position)).isExpanded()) {
                        baseQuickAdapter.collapse(position, true);
                    } else {
                        // Replies are fetched only the first time. After that, expanding reuses
                        // the cached sub-items.
                        if (!((FirstCommentNode) (nodes.get(position))).hasSubItem()) {
                            requestReplys(view, position, true, null);
                        } else {
                            baseQuickAdapter.expand(position, true);
                        }
                    }
                    break;
                case R.id.id_discover_comment_item_more:
                    //  加载更多
                    requestReplys(view, position, false, null);
                    break;
                case R.id.id_discover_comment_item_avatar:
                    // The author comes from the top-level comment for a first-level row, or from
                    // the reply itself otherwise.
                    MultiItemEntity multiItemEntity = nodes.get(position);
                    int parent = commentAdapter.getParentPosition(multiItemEntity);
                    TLRPC.User clickUser = null;
                    if (baseQuickAdapter.getItemViewType(position) == DiscoverCommentAdapter.FIRST_NODE_TYPE) {
                        clickUser = ((FirstCommentNode) (nodes.get(parent))).getComment().getUser_info();
                    } else {
                        clickUser = ((SecondCommentNode) baseQuickAdapter.getItem(position)).getComment().getUser();
                    }
                    if (!AndroidUtilities.verifyUserEnable(getParentActivity(), clickUser)) {
                        return;
                    }
                    Bundle args = new Bundle();
                    args.putInt("user_id", clickUser.id);
                    args.putInt("way_index", 5);

                    NewProfileActivity userFragment = new NewProfileActivity(args);
                    userFragment.setUserInfo(MessagesController.getInstance(UserConfig.selectedAccount).getUserFull(clickUser.id));
                    userFragment.setFromWhere(NewProfileActivity.FromWhere.DISCOVER);
                    presentFragment(userFragment);
                    break;
            }
        });
        recyclerView.setAdapter(commentAdapter);
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP));
    }

    /**
     * Bottom sheet with Delete and Cancel. Only Delete has a case, so Cancel just dismisses it.
     */
    private void createMenu(int position, int parent) {
        BottomSheet.Builder builder = new BottomSheet.Builder(getParentActivity());
        builder.setApplyTopPadding(false);
        builder.setItems(new CharSequence[]{
                        LocaleController.getString("Delete", R.string.Delete),
                        LocaleController.getString("Cancel", R.string.Cancel)},
                (dialogInterface, i) -> {
                    switch (i) {
                        case 0:
                            // Equal indices mean the tapped row is itself a top-level row, as the
                            // click handler computes parent.
                            boolean firstDelete = position == parent;
                            if (firstDelete) {
                                requestDeleteComment(position);
                            } else {
                                requestDeleteCommentComment(position, parent);
                            }
                            break;
                    }
                });
        showDialog(builder.create());
    }

    private void createKeyboard() {
        keyboard = new Keyboard(getParentActivity(), sizeNotifierFrameLayout, this, false);
        keyboard.setDialogId(0, currentAccount);
        keyboard.setId(0);
        keyboard.setAllowStickersAndGifs(false, false);
        // Inserted at the current count minus one, which places the input bar just before the
        // refresh layout, the last child added so far.
        sizeNotifierFrameLayout.addView(keyboard, sizeNotifierFrameLayout.getChildCount() - 1, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        keyboard.setDelegate(new Keyboard.ChatActivityEnterViewDelegate() {
            @Override
            public void onMessageSend(View view, CharSequence message) {
                // Chooses the create path from the reply target. A reply to a top-level comment
                // sends its id with an empty comment id. A reply to a reply sends the reply's
                // message_comment_id and its own id. With no target, a new top-level comment is
                // created.
                if (replayComment != null) {
                    requestCreateCommentComment(commentAdapter, replayComment.getId(), "", message.toString());
                    keyboard.closeKeyboard();
                } else if (replayCommentComment != null) {
                    requestCreateCommentComment(commentAdapter, replayCommentComment.getMessage_comment_id(), replayCommentComment.getId(), message.toString());
                    keyboard.closeKeyboard();
                } else {
                    requestCreateComment(commentAdapter, message.toString());
                    keyboard.closeKeyboard();
                }
                // The hint goes back to the default after every send, matching the reply targets
                // that the create path clears.
                resetKeyboardHint();
            }
        });
        resetKeyboardHint();
    }

    private void resetKeyboardHint() {
        keyboard.updateFieldHint(LocaleController.getString("DiscoverTellTA", R.string.DiscoverTellTA));
    }

    @Override
    public boolean onBackPressed() {
        // While the emoji popup is showing, back closes it and returning false keeps the fragment
        // open.
        if (keyboard != null && keyboard.isPopupShowing()) {
            keyboard.hidePopup(true);
            return false;
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Restores the soft input mode that createView changed for this screen.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);
        super.onFragmentDestroy();
        if (keyboard != null) {
            keyboard.onDestroy();
        }
    }

    @Override
    public void interceptor(boolean interceptor) {
        // A true value clears any pending reply target, so the next send creates a top-level
        // comment.
        if (interceptor) {
            reset();
        }
    }

    /**
     * Completes a queued reply creation. The fragment is held weakly, so a finished screen is not
     * kept alive.
     */
    static class CreateCommentCommentRequestDelegate implements DiscoverRequestDelegate<ResponseCreateMessageCommentModel> {

        private WeakReference<DiscoverCommentActivity> context;

        public CreateCommentCommentRequestDelegate(DiscoverCommentActivity context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        public void on(ResponseCreateMessageCommentModel model) {
            MessageModel messageModel = (MessageModel) model.getLocals().get(0);
            CommentCommentModel commentCommentModel = (CommentCommentModel) model.getLocals().get(1);

            // The reply object carried in locals is updated first, so it holds its server id even
            // if the screen is gone.
            commentCommentModel.setId(model.getId());
            commentCommentModel.setPublishing(false);
            commentCommentModel.setCreated_at(System.currentTimeMillis() / 1000);

            DiscoverCommentActivity context = this.context.get();
            // Without a live screen, the updated message is still broadcast so other screens pick
            // up the change.
            if (context == null || context.isFinishing()) {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel);
                return;
            }

            // On the UI thread, finds the row whose reply has the same local ID, updates and
            // rebinds it, and broadcasts once. Matching stops at the first hit.
            AndroidUtilities.runOnUIThread(() -> {
                for (int i = 0; i < context.nodes.size(); i++) {
                    MultiItemEntity entity = context.nodes.get(i);
                    if (entity instanceof SecondCommentNode) {
                        SecondCommentNode secondCommentNode = (SecondCommentNode) entity;
                        if (secondCommentNode.getComment().getLocalID() == model.getLocalID()) {
                            secondCommentNode.getComment().setId(model.getId());
                            secondCommentNode.getComment().setPublishing(false);
                            secondCommentNode.getComment().setCreated_at(System.currentTimeMillis() / 1000);
                            context.commentAdapter.notifyItemChanged(i);
                            context.notifyEvent();
                            return;
                        }
                    }
                }
            });
        }

        @Override
        public void error(ResponseCreateMessageCommentModel model, ResultCode resultCode) {
        }
    }

    /**
     * Completes a queued top-level comment creation. The row is found by object identity with the
     * comment stored in locals.
     */
    static class CreateCommentRequestDelegate implements DiscoverRequestDelegate<ResponseCreateMessageCommentModel> {

        private WeakReference<DiscoverCommentActivity> context;

        public CreateCommentRequestDelegate(DiscoverCommentActivity context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        public void on(ResponseCreateMessageCommentModel model) {
            MessageModel messageModel = (MessageModel) model.getLocals().get(0);
            MessageCommentModel comment = (MessageCommentModel) model.getLocals().get(1);

            comment.setId(model.getId());
            comment.setPublishing(false);
            comment.setCreated_at(System.currentTimeMillis() / 1000);

            DiscoverCommentActivity context = this.context.get();
            if (context == null || context.isFinishing()) {
                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverComment, messageModel);
                return;
            }
            // The comment object was already updated, so this only rebinds the row showing it, if
            // that row is still in the list.
            for (int i = 0; i < context.nodes.size(); i++) {
                if (context.nodes.get(i) instanceof FirstCommentNode && ((FirstCommentNode) context.nodes.get(i)).getComment() == comment) {
                    context.commentAdapter.notifyItemChanged(i);
                    break;
                }
            }
            context.notifyEvent();
        }

        @Override
        public void error(ResponseCreateMessageCommentModel model, ResultCode resultCode) {
            // The message no longer exists on the server. Other screens are told to drop it, the
            // user gets a toast, and this screen closes if it is still open. Other error codes do
            // nothing here.
            if (resultCode == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {
                MessageModel messageModel = (MessageModel) model.getLocals().get(0);

                NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, messageModel);

                Toast.makeText(ApplicationLoader.mActivity.get(), LocaleController.getString("DiscoverDeleted", R.string.DiscoverDeleted), Toast.LENGTH_SHORT).show();

                DiscoverCommentActivity context = this.context.get();
                if (context == null || context.isFinishing()) {
                    return;
                }
                context.finishFragment();
            }
        }
    }
}
