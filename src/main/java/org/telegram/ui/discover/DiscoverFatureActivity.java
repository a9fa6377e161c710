/*
 * Shows a paged list of users in one of three modes: who liked a message, whom a user follows, or
 * a user's followers. From a row the viewer can also follow or unfollow that user. The static
 * factories pack a message, a user id and a mode into the argument bundle, and onFragmentCreate
 * reads them back. createView builds the pull-to-refresh list, seeds it with likes the message
 * already carries, and starts an automatic refresh. Refresh and load-more both go through request,
 * whose callback replaces or extends the shared messageFatureModels list that the adapter shows.
 * The row's action button sends a follow or unfollow request and flips the row's followed flag
 * when it succeeds.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.NewProfileActivity;
import org.telegram.ui.discover.adapters.DiscoverFatureAdapter;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.PageIndicator;
import org.telegram.ui.discover.api.RequestType;
import org.telegram.ui.discover.api.ResultCode;
import org.telegram.ui.discover.api.model.BaseModel;
import org.telegram.ui.discover.api.model.MessageFatureModel;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.reqeust.RequestCreateUserFollowModel;
import org.telegram.ui.discover.api.model.reqeust.RequestDeleteUserFollowModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageLikesModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetUserFollowsFans;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseEmptyMessageModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageLikesModel;
import org.telegram.ui.discover.header.BezierCircleHeader;

public class DiscoverFatureActivity extends BaseFragment {


    /**
     * Mode values stored under TYPE_KEY; createView treats any value other than LIKES and FOLLOWS
     * as the fans mode.
     */
    public static final int FATURE_TYPE_LIKES = 0;
    public static final int FATURE_TYPE_FOLLOWS = 1;

    public static final int FATURE_TYPE_FANS = 2;

    /**
     * Bundle keys written by createActivity and read back in onFragmentCreate.
     */
    public static final String MESSAGE_KEY = "MESSAGE_KEY";

    public static final String TYPE_KEY = "TYPE_KEY";

    public static final String USER_KEY = "USER_KEY";


    private DiscoverFatureAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    /**
     * The message whose likes are listed; null in the follows and fans modes.
     */
    private MessageModel messageModel;

    private int fatureType;

    /**
     * The user whose follows or fans are listed; 0 in the likes mode.
     */
    private int user_id;

    /**
     * Stays true until a likes refresh has been merged with the rows seeded from messageModel, or
     * until a likes response comes back with a null list.
     */
    private boolean isInitRequest = true;

    /**
     * Rows shown by the adapter built from this list; the request callbacks change it in place and
     * then call notifyDataSetChanged.
     */
    private List<MessageFatureModel> messageFatureModels = new ArrayList<>();

    private FrameLayout emptyViewLayout;


    /**
     * Private, so instances come only from the create* factories.
     */
    private DiscoverFatureActivity(Bundle bundle) {
        super(bundle);
    }


    /**
     * 显示点赞列表 Activity
     */
    public static DiscoverFatureActivity createLikesActivity(MessageModel messageModel) {
        return createActivity(messageModel, 0, FATURE_TYPE_LIKES);
    }


    /**
     * 显示关注列表 Activity
     */
    public static DiscoverFatureActivity createFollowActivity(int user_id) {
        return createActivity(null, user_id, FATURE_TYPE_FOLLOWS);
    }


    /**
     * 显示粉丝列表 Activity
     */
    public static DiscoverFatureActivity createFansActivity(int user_id) {
        return createActivity(null, user_id, FATURE_TYPE_FANS);
    }

    /**
     * All three values are always written, so unused ones are stored too: a null message for
     * follows and fans, and user id 0 for likes.
     */
    private static DiscoverFatureActivity createActivity(MessageModel messageModel, int user_id, int type) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(MESSAGE_KEY, messageModel);
        bundle.putInt(TYPE_KEY, type);
        bundle.putInt(USER_KEY, user_id);
        return new DiscoverFatureActivity(bundle);
    }

    @Override
    public boolean onFragmentCreate() {
        // getSerializable returns the null stored by the follows and fans factories.
        messageModel = (MessageModel) arguments.getSerializable(MESSAGE_KEY);
        fatureType = arguments.getInt(TYPE_KEY);
        user_id = arguments.getInt(USER_KEY);
        return true;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);

        refreshLayout = new SmartRefreshLayout(context);
        refreshLayout.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getParentActivity()));
        BallPulseFooter ballPulseFooter = new BallPulseFooter(getParentActivity());
        ballPulseFooter.setAnimatingColor(Theme.getColor("navigationBarSelector"));
        refreshLayout.setRefreshFooter(ballPulseFooter);

        // Both listeners route into request; the flag tells it whether to rebuild the list or
        // append the next page.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> request(false));
        refreshLayout.setOnRefreshListener(refreshLayout -> request(true));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        //设置数据
        if (messageModel != null && messageModel.getMessage_likes() != null) {
            messageFatureModels.addAll(messageModel.getMessage_likes());
        }

        //设置Adapter
        adapter = new DiscoverFatureAdapter(messageFatureModels);

        emptyViewLayout = new FrameLayout(getParentActivity());
        TextView textView = new TextView(getParentActivity());
        // Picks the empty-list text and the title for the mode.
        if (fatureType == FATURE_TYPE_LIKES) {
            textView.setText(LocaleController.getString("DiscoverNoLikesYet", R.string.DiscoverNoLikesYet));
            actionBar.setTitle(LocaleController.getString("DiscoverLikes", R.string.DiscoverLikes));
        } else if (fatureType == FATURE_TYPE_FOLLOWS) {
            textView.setText(LocaleController.getString("DiscoverNotFollowYet", R.string.DiscoverNotFollowYet));
            actionBar.setTitle(LocaleController.getString("Follow", R.string.Follow));
        } else {
            textView.setText(LocaleController.getString("DiscoverNotFansYet", R.string.DiscoverNotFansYet));
            actionBar.setTitle(LocaleController.getString("Followers", R.string.Followers));
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setTextColor(0xff9e9e9e);
        textView.setGravity(Gravity.CENTER);

        emptyViewLayout.addView(textView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));


        // position indexes messageFatureModels directly. The profile opens only when
        // verifyUserEnable accepts the user.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            TLRPC.User user = messageFatureModels.get(position).getUser();
            if (AndroidUtilities.verifyUserEnable(getParentActivity(), user)) {
                bundle.putInt("user_id", user.id);
                bundle.putInt("way_index", 5);
                NewProfileActivity fragment = new NewProfileActivity(bundle);
                fragment.setFromWhere(NewProfileActivity.FromWhere.DISCOVER);
                fragment.setUserInfo(MessagesController.getInstance(UserConfig.selectedAccount).getUserFull(user.id));
                presentFragment(fragment);
            }
        });

        // Only the row's action button toggles following.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.id_discover_likes_item_aciton)
                requestFollow(adapter, view, position);
        });
        recyclerView.setAdapter(adapter);
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        ((FrameLayout) fragmentView).addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // autoRefresh fires the refresh listener, so the first load also runs through
        // request(true).
        refreshLayout.autoRefresh();
        return fragmentView;
    }

    private void request(boolean isRefresh) {
        RequestModel requestModel = new RequestModel();
        // The likes endpoint is the default and is replaced for the fans and follows modes.
        requestModel.setServer(MomentServer.SERVER_NAME_GET_MESSAGE_LIKES);
        if (fatureType == FATURE_TYPE_FANS) {
            requestModel.setServer(MomentServer.SERVER_NAME_GET_USER_FANS);
        }
        if (fatureType == FATURE_TYPE_FOLLOWS) {
            requestModel.setServer(MomentServer.SERVER_NAME_GET_USER_FOLLOWS);
        }

        BaseModel model;
        if (fatureType == FATURE_TYPE_LIKES) {
            model = new RequestGetMessageLikesModel();
            ((RequestGetMessageLikesModel) model).setMessage_id(messageModel.getId());
            // PageIndicator derives the page from the current row count and the request's page
            // size.
            int page = PageIndicator.getNextPage(isRefresh, messageFatureModels.size(), model.getSize());
            // On a refresh while isInitRequest is still true and the page size is positive, the
            // page after PageIndicator's result is asked for, and the callback then appends to the
            // seeded rows instead of clearing them.
            if (isRefresh && isInitRequest && model.getSize() > 0) {
                page = page + 1;
            }
            model.setPage(page);
        } else {
            model = new RequestGetUserFollowsFans();
            // Follows and fans use a fixed refresh or more marker plus an id that PageIndicator
            // takes from the adapter's current data, not a page count.
            model.setPage(isRefresh ? PageIndicator.DISCOVER_PAGE_REFRESH : PageIndicator.DISCOVER_PAGE_MORE);
            ((RequestGetUserFollowsFans) model).setId(PageIndicator.getFatureId(isRefresh, adapter.getData()));
            ((RequestGetUserFollowsFans) model).setUser_id(user_id);
        }
        requestModel.setBody(model);

        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseGetMessageLikesModel>() {

            @Override
            public void on(ResponseGetMessageLikesModel response) {
                if (fatureType == FATURE_TYPE_LIKES) {
                    // A null likes list only clears isInitRequest and ends the loading indicator,
                    // leaving the rows unchanged.
                    if (response.getMessage_likes() == null) {
                        isInitRequest = false;
                        requestFinish(response);
                        return;
                    }
                    // A refresh replaces the list unless this is the first refresh with seeded
                    // rows. Then it keeps them, appends the reply and clears the flag. For
                    // example, 3 seeded likes plus a 10-like reply show 13 rows, and the next
                    // refresh starts over from the cleared list.
                    if (isRefresh) {
                        if (!isInitRequest || messageFatureModels.isEmpty()) {
                            messageFatureModels.clear();
                            if (response.getMessage_likes().isEmpty()) {
                                adapter.setEmptyView(emptyViewLayout);
                            }
                        } else {
                            isInitRequest = false;
                        }
                    }
                    messageFatureModels.addAll(response.getMessage_likes());
                    adapter.notifyDataSetChanged();
                } else {
                    // In follows and fans a refresh always rebuilds the list, and the empty view
                    // is set when the list for this mode came back empty.
                    if (isRefresh) {
                        messageFatureModels.clear();
                        if (fatureType == FATURE_TYPE_FOLLOWS && response.getUser_follows().isEmpty()) {
                            adapter.setEmptyView(emptyViewLayout);
                        } else if (fatureType == FATURE_TYPE_FANS && response.getUser_fans().isEmpty()) {
                            adapter.setEmptyView(emptyViewLayout);
                        }
                    }
                    messageFatureModels.addAll(fatureType == FATURE_TYPE_FOLLOWS ? response.getUser_follows() : response.getUser_fans());
                    adapter.notifyDataSetChanged();
                }
                requestFinish(response);
            }


            @Override
            public void error(ResultCode code) {
                // When the server reports the record missing, it broadcasts updateDiscoverRemove
                // with messageModel (null outside the likes mode) and closes the page; other
                // errors only end loading.
                if (code == ResultCode.RESULT_CODE_DATABASE_DATA_NOT_FOUND) {
                    NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.updateDiscoverRemove, messageModel);
                    finishFragment();
                } else {
                    requestFinish(null);
                }
            }

            // Stops whichever indicator this call started. Load-more stays on only while the
            // server's count exceeds the rows held, so an error (null response) turns it off. For
            // example, a count of 25 with 20 rows keeps it on, and 25 rows turns it off.
            private void requestFinish(ResponseGetMessageLikesModel response) {
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.setEnableLoadMore(response != null && response.getCount() > messageFatureModels.size());
            }
        });
    }


    /**
     * 请求关注或取消关注用户
     */
    private void requestFollow(BaseQuickAdapter adapter, View view, int position) {
        // position comes from the child-click callback and indexes the shared list.
        MessageFatureModel model = messageFatureModels.get(position);
        // The user check applies only to following; unfollowing is sent without it.
        if (!model.isFollowed() && !AndroidUtilities.verifyUserEnable(getParentActivity(), model.getUser())) {
            return;
        }
        RequestModel requestModel = new RequestModel();
        BaseModel baseModel;
        // A followed row sends a delete with follow_user_id, and an unfollowed row sends a create
        // with user_id, both as POST.
        if (model.isFollowed()) {
            requestModel.setServer(MomentServer.SERVER_NAME_DELETE_USER_FOLLOW);
            baseModel = new RequestDeleteUserFollowModel();
            ((RequestDeleteUserFollowModel) baseModel).setFollow_user_id(model.getUser().id);
        } else {
            requestModel.setServer(MomentServer.SERVER_NAME_CREATE_USER_FOLLOW);
            baseModel = new RequestCreateUserFollowModel();
            ((RequestCreateUserFollowModel) baseModel).setUser_id(model.getUser().id);
        }
        requestModel.setBody(baseModel);
        requestModel.setRequestType(RequestType.POST);

        DiscoverRequest.sendRequest(requestModel, view, new DiscoverRequestDelegate<ResponseEmptyMessageModel>() {
            @Override
            public void on(ResponseEmptyMessageModel response) {
                // The local flag flips only after the server succeeds, and only this row is
                // redrawn, with the model passed as payload.
                model.setFollowed(!model.isFollowed());
                adapter.notifyItemChanged(position, model);
            }
        });
    }
}
