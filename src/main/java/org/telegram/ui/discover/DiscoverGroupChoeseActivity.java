/*
 * Lets the user pick one group from the chats returned by the server for discussion linking, and
 * hands the choice back through a callback. startActivity presents a new instance on the launch
 * activity with the currently selected group id and a listener. createView builds the list, sends
 * TL_channels_getGroupsForDiscussion, and on success appends the returned chats to
 * mHaveChantChannels on the UI thread. The adapter binds each chat together with mSelectGroupId.
 * Tapping a row passes that chat to the listener and closes the page.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.discover.components.ChatChannelCell;

public class DiscoverGroupChoeseActivity extends BaseFragment {

    /**
     * Filled only by the request callback on the UI thread; the adapter and click handler index it
     * by position.
     */
    private List<TLRPC.Chat> mHaveChantChannels = new ArrayList<TLRPC.Chat>();


    private OnGroupChoeseListener choeseListener;

    private RecyclerListView recyclerListView;

    private ListAdapter adapter;

    /**
     * Passed to every cell along with its chat when the row is bound.
     */
    private int mSelectGroupId;

    private DiscoverGroupChoeseActivity(int mSelectGroupId, OnGroupChoeseListener choeseListener) {
        this.choeseListener = choeseListener;
        this.mSelectGroupId = mSelectGroupId;
    }

    /**
     * Requires the application's current activity to be a LaunchActivity, since it is cast to one.
     */
    public static void startActivity(int selectGroupId, OnGroupChoeseListener choeseListener) {
        ((LaunchActivity) ApplicationLoader.mActivity.get()).presentFragment(new DiscoverGroupChoeseActivity(selectGroupId, choeseListener));
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("ChoeseGroup", R.string.ChoeseGroup));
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
        recyclerListView = new RecyclerListView(context);
        ((FrameLayout) fragmentView).addView(recyclerListView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        TextView emptyView = new TextView(context);
        // RecyclerListView shows this while the adapter has no items, both before the reply
        // arrives and when no groups come back.
        emptyView.setText("没有群组可以被选择");
        ((FrameLayout) fragmentView).addView(emptyView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        recyclerListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        adapter = new ListAdapter(context);

        recyclerListView.setAdapter(adapter);

        recyclerListView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Without a listener, taps do nothing and the page stays open.
                if (choeseListener != null) {
                    choeseListener.on(mHaveChantChannels.get(position));
                    finishFragment();
                }
            }
        });
        recyclerListView.setEmptyView(emptyView);

        TLRPC.TL_channels_getGroupsForDiscussion req = new TLRPC.TL_channels_getGroupsForDiscussion();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                // A successful response is cast to TL_messages_chats; an error is only logged,
                // leaving the empty view shown.
                if (error == null) {
                    TLRPC.TL_messages_chats chats = (TLRPC.TL_messages_chats) response;
                    // The list change and notifyDataSetChanged are posted to the UI thread, where
                    // the adapter also reads the list.
                    AndroidUtilities.runOnUIThread(() -> {
                        mHaveChantChannels.addAll(chats.chats);

                        adapter.notifyDataSetChanged();
                    });
                } else {
                    FileLog.e(error.text);
                }
            }
        });

        return fragmentView;
    }


    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private Context mContext;

        public ListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public int getItemCount() {
            return mHaveChantChannels.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ChatChannelCell cell = new ChatChannelCell(mContext);
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // getItemViewType always returns 0, so every row takes this branch.
            switch (holder.getItemViewType()) {
                case 0:
                    ChatChannelCell cell = (ChatChannelCell) holder.itemView;
                    cell.setChat(mHaveChantChannels.get(position), mSelectGroupId);
            }
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }


    /**
     * Receives the chat the user tapped, just before the page closes.
     */
    interface OnGroupChoeseListener {
        public void on(TLRPC.Chat chat);
    }

}
