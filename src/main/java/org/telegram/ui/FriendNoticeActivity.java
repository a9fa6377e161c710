/*
 * Shows the account's incoming contact requests and lets the user open the sender's profile,
 * delete one request, accept one, or clear them all. Row order comes from DataQuery's friend
 * notice id list, and each id is turned into its TL_contactRequested through DataQuery's id-keyed
 * map. The adapter reads both on every count and bind, so this screen keeps no copy of its own.
 * Changes made elsewhere arrive as NotificationCenter events and become targeted adapter
 * notifications. Local actions edit the shared list first, then send a request whose reply updates
 * the map, local storage and the general update pipeline.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ContactRequestCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.NoResultView;
import org.telegram.ui.Components.RecyclerListView;

/**
 * Fragment that observes contact request events for currentAccount. The observer lifetime runs
 * from onFragmentCreate to onFragmentDestroy, which is longer than the view built in createView.
 */
public class FriendNoticeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    private RecyclerListView listView;
    private ListAdapter listAdapter;

    private LinearLayoutManager layoutManager;

    /**
     * Placeholder text that the list shows in its place while the adapter has no rows.
     */
    private NoResultView mNoResultView;
    /**
     * Text menu item that clears all requests; checkIfEmpty hides it whenever there is nothing to
     * clear.
     */
    private ActionBarMenuItem mClearButton;
    public FriendNoticeActivity() {
        super();
    }

    public FriendNoticeActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Both events are registered before createView runs, so didReceivedNotification must
        // tolerate a missing adapter.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateContactRequest);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateContactRequestClear);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // These removals mirror the two registrations in onFragmentCreate; leaving either one in
        // place would keep this fragment receiving events after it is gone.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateContactRequest);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateContactRequestClear);


    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("FriendNotice", R.string.FriendNotice));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        // Menu id 1 is the clear action handled below, and 80 is the width passed to the menu
        // helper. Id -1 is used below for the back button.
        mClearButton = actionBar.createMenu().addTextItemWithWidth(1,
                LocaleController.getString("ClearButton",
                        R.string.ClearButton), Theme.getColor("contactGrayText"), 80);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                    builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                    builder.setMessage(LocaleController.getString("ClearFriendNoticeAlert", R.string.ClearFriendNoticeAlert));
                    // Clearing happens only after the user confirms; Cancel passes a null listener
                    // and simply closes the dialog.
                    builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (d, which) ->{
                        // The shared id list is emptied and the adapter refreshed before the
                        // server answers, so the rows disappear at once. The adapter observer then
                        // hides the clear button because the count is zero.
                        DataQuery.getInstance(currentAccount).getFriendNoticeSets().clear();
                        listAdapter.notifyDataSetChanged();

                        // The request is sent with no ids added, unlike the single-delete path,
                        // which adds the one id it removes.
                        TLRPC.TL_userscc_clearRequestList req = new TLRPC.TL_userscc_clearRequestList();
                        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                            if (error == null) {
                                TLRPC.Updates res = (TLRPC.Updates) response;
                                ArrayList<TLRPC.Update> updates = new ArrayList<>();
                                // The reply is split. Each TL_updateContactRequest triggers a
                                // UI-thread wipe of the id map and the stored notices. Every other
                                // update is collected and forwarded to processUpdates.
                                for (int a = 0; a < res.updates.size(); a++) {
                                    TLRPC.Update update = res.updates.get(a);
                                    if (update instanceof TLRPC.TL_updateContactRequest) {
                                        AndroidUtilities.runOnUIThread(() -> {
                                            DataQuery.getInstance(currentAccount).getFriendNoticeSetsById().clear();
                                            MessagesStorage.getInstance(currentAccount).clearFriendNotices();
                                        });
                                    } else {
                                        updates.add(update);
                                    }
                                }
                                // processUpdates runs only when something other than contact
                                // request updates came back, and it receives the reply with its
                                // update list narrowed to those others.
                                if (!updates.isEmpty()) {
                                    res.updates = updates;
                                    MessagesController.getInstance(currentAccount).processUpdates(res, false);
                                }
                            } else {
                                // Errors are reported on the UI thread because processError works
                                // with this fragment and its dialogs.
                                AndroidUtilities.runOnUIThread(() ->{
                                    AlertsCreator.processError(currentAccount, error, FriendNoticeActivity.this, req);
                                });
                            }

                        });
                    });
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                    showDialog(builder.create());
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        frameLayout.setBackgroundColor(Theme.getColor("homeBackgroundWhite"));
        mNoResultView = new NoResultView(context);
        mNoResultView.setText(LocaleController.getString("NoNotification", R.string.NoNotification));
        frameLayout.addView(mNoResultView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100, 0, 0));

        listView = new RecyclerListView(context);
        // RecyclerListView swaps in mNoResultView while the adapter count is zero, so the empty
        // state needs no separate code.
        listView.setEmptyView(mNoResultView);
        listView.setVerticalScrollBarEnabled(false);
        // With no item animator, the notifyItemInserted and notifyItemRemoved calls below update
        // rows without animation.
        listView.setItemAnimator(null);
        listView.setLayoutAnimation(null);
        listView.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        listView.setAdapter(listAdapter = new ListAdapter(context));
        // This observer keeps the clear button in step with the row count. notifyDataSetChanged
        // reaches onChanged, and single inserts or removals reach the range callbacks.
        listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                checkIfEmpty();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                checkIfEmpty();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                checkIfEmpty();
            }
        });
        frameLayout.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.TOP | Gravity.LEFT));

        // This first call sets the button's initial visibility, because registering the observer
        // does not fire it.
        checkIfEmpty();

        return fragmentView;
    }

    /**
     * Uses the same count the adapter reports. For example, three ids give a visible button and
     * zero ids give GONE.
     */
    private void checkIfEmpty() {
        boolean isEmpty = listAdapter.getItemCount() == 0;
        mClearButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends the reset request only when the stored unread count is positive, so reopening the
        // screen with nothing unread makes no network call. The reply's updates go through
        // processUpdates.
        if (UserConfig.getInstance(currentAccount).friendNoticesUnreadCount > 0) {

            TLRPC.TL_userscc_resetUnreadCount req = new TLRPC.TL_userscc_resetUnreadCount();
            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                if (error == null) {
                    TLRPC.Updates res = (TLRPC.Updates) response;
                    MessagesController.getInstance(currentAccount).processUpdates(res, false);
                } else {
                    AndroidUtilities.runOnUIThread(() ->{
                        AlertsCreator.processError(currentAccount, error, FriendNoticeActivity.this, req);
                    });
                }

            });

        }
        if (listView != null) {
            // Assigns listView.mIsHideList from SharedConfig.sIsSecondaryPasscodeLogin and uses
            // the same value to make the list INVISIBLE when true or VISIBLE when false. This is
            // re-applied on every resume.
            listView.setVisibility((listView.mIsHideList = SharedConfig.sIsSecondaryPasscodeLogin) ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // The event carries args[0], a boolean that is true for an insert and false for a removal,
        // and args[1], the row index in the shared id list that was already changed.
        if (id == NotificationCenter.updateContactRequest) {
            // The event can arrive before createView has built the adapter, since observers are
            // added in onFragmentCreate.
            if (listAdapter == null) {
                return;
            }
            boolean inserted = (boolean) args[0];
            int index = (int) args[1];

            if (inserted) {
                // After an insert, the list jumps to position 0 so the top of the list is in view.
                listAdapter.notifyItemInserted(index);
                if (null != listView)    listView.scrollToPosition(0);
            } else {
                listAdapter.notifyItemRemoved(index);
            }
        } else if (id == NotificationCenter.updateContactRequestClear) {
            if (listAdapter == null) {
                return;
            }
            // A clear gives no index, so all rows are rebound from the now-changed shared data.
            listAdapter.notifyDataSetChanged();

        }
    }


    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Lists the theme keys for the fragment background and the action bar's background, item,
        // selector and title colors, so a theme change recolors them.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "windowBackgroundWhite"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "windowBackgroundWhiteGrayText2"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarWhiteSelector"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
        };
    }



    /**
     * Adapter whose count and rows come straight from DataQuery. Each row's listeners act on the
     * TL_contactRequested that was bound to that row.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {

        Context mContext;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the id list, not of the id map. Removing an id hides
            // its row even while the map still holds the request.
            return DataQuery.getInstance(currentAccount).getFriendNoticeSets().size();
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Every row has the same cell type, so viewType is ignored.
            view = new ContactRequestCell(mContext,8);
            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ContactRequestCell contactRequestCell = (ContactRequestCell) holder.itemView;
            // Position selects an id from the ordered list, and the id map supplies the request.
            // For example, with the list [7, 12, 30], position 1 resolves to the request with id
            // 12.
            final TLRPC.TL_contactRequested Request = DataQuery.getInstance(currentAccount).getFriendNoticeSetsById().get(DataQuery.getInstance(currentAccount).getFriendNoticeSets().get(position));
            TLRPC.User user = null;

            // Looks in the in-memory user cache first and then in local storage. A user found only
            // in storage is put into the memory cache so later binds skip the storage lookup.
            user = MessagesController.getInstance(currentAccount).getUser(Request.from_id);
            if (user == null) {
                user = MessagesStorage.getInstance(currentAccount).getUser(Request.from_id);
                if (user != null) {
                    ArrayList<TLRPC.User> arrayList = new ArrayList<>();
                    arrayList.add(user);
                    MessagesController.getInstance(currentAccount).putUsers(arrayList, true);
                }
            }
            // The cell's name, comment, way and state are set only when the sender was found in
            // either place.
            if (user != null) {
                String fullName = ContactsController.formatName(user.first_name, user.last_name);

                TLRPC.ContactReqState state = Request.statu;
                // A deleted or empty user is shown as BanName when getRestrictionReason gives a
                // non-empty reason, and as HiddenName otherwise.
                if (user.deleted || user instanceof TLRPC.TL_userEmpty) {
                    fullName = TextUtils.isEmpty(MessagesController.getRestrictionReason(user.restriction_reason)) ? LocaleController.getString("HiddenName", R.string.HiddenName) : LocaleController.getString("BanName", R.string.BanName);
                    // For such users a waiting request is shown as rejected. Only the local copy
                    // in state changes; Request.statu itself is left as it was.
                    if (state instanceof TLRPC.TL_contactReqWaiting) {
                        state = new TLRPC.TL_contactReqRejected();
                    }
                }

                contactRequestCell.setData(user, fullName, Request.comment,Request.way);

                contactRequestCell.chageState(state);
            }


            contactRequestCell.setOnContentClickListener(() -> {

                    // The profile screen receives the sender's user_id and this request's
                    // notice_id.
                    Bundle args = new Bundle();
                    args.putInt("user_id", Request.from_id);
                    args.putLong("notice_id",Request.id);
                    NewProfileActivity profileActivity = new NewProfileActivity(args);
                    // The cached TL_userFull, as returned from MessagesController's cache, is
                    // passed to the profile before it is shown.
                    TLRPC.TL_userFull userFull = MessagesController.getInstance(currentAccount).getUserFull(Request.from_id);
                    profileActivity.setUserInfo(userFull);

                    presentFragment(profileActivity);
            });

            contactRequestCell.setOnDeleteListener(() -> {

                // Finds the row by id instead of by the bound position, because earlier removals
                // may have shifted positions since this row was bound.
                int index = DataQuery.getInstance(currentAccount).getFriendNoticeSets().indexOf(Request.id);
                // An id that is no longer in the list, for example after a clear, ends the handler
                // without sending a request.
                if (index < 0) {
                    return;
                }
                // Removes the id first so getItemCount already reflects the removal when
                // notifyItemRemoved runs. For example, deleting id 12 from [7, 12, 30] removes row
                // 1 and leaves [7, 30].
                DataQuery.getInstance(currentAccount).getFriendNoticeSets().remove(index);
                listAdapter.notifyItemRemoved(index);

                TLRPC.TL_userscc_clearRequestList req = new TLRPC.TL_userscc_clearRequestList();
                req.ids.add(Request.id);
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                    if (error == null) {
                        TLRPC.Updates res = (TLRPC.Updates) response;
                        ArrayList<TLRPC.Update> updates = new ArrayList<>();
                        for (int a = 0; a < res.updates.size(); a++) {
                            TLRPC.Update update = res.updates.get(a);
                            // Only a TL_updateContactRequestClear reply drops this id from the map
                            // and from storage. All other updates are forwarded to processUpdates.
                            if (update instanceof TLRPC.TL_updateContactRequestClear) {
                                AndroidUtilities.runOnUIThread(() -> {
                                    DataQuery.getInstance(currentAccount).getFriendNoticeSetsById().remove(Request.id);
                                    MessagesStorage.getInstance(currentAccount).deleteFriendNotices(Request.id);
                                });
                            } else {
                                updates.add(update);
                            }
                        }
                        if (!updates.isEmpty()) {
                            res.updates = updates;
                            MessagesController.getInstance(currentAccount).processUpdates(res, false);
                        }
                    } else {
                        AndroidUtilities.runOnUIThread(() ->{
                            AlertsCreator.processError(currentAccount, error, FriendNoticeActivity.this, req);
                        });
                    }

                });
            });

            // Accept leaves the id list unchanged, so the row stays where it is and only its state
            // changes once the reply is handled.
            contactRequestCell.setOnActionListener(() ->{

                TLRPC.TL_userscc_acceptContact req = new TLRPC.TL_userscc_acceptContact();
                // The target user is given as an input user built from the request's from_id, and
                // the accept field carries TL_contactReqAccepted.
                req.id = MessagesController.getInstance(currentAccount).getInputUser(Request.from_id);
                req.accept = new TLRPC.TL_contactReqAccepted();

                ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                    if (error == null) {
                        TLRPC.Updates res = (TLRPC.Updates) response;
                        ArrayList<TLRPC.Update> updates = new ArrayList<>();
                        for (int a = 0; a < res.updates.size(); a++) {
                            TLRPC.Update update = res.updates.get(a);

                            // Each returned TL_updateContactRequest replaces the map entry under
                            // its request id and is saved to storage on the UI thread.
                            if (update instanceof TLRPC.TL_updateContactRequest) {
                                TLRPC.TL_updateContactRequest request = (TLRPC.TL_updateContactRequest) update;
                                AndroidUtilities.runOnUIThread(() ->{
                                    DataQuery.getInstance(currentAccount).getFriendNoticeSetsById().put(request.request.id,request.request);

                                    MessagesStorage.getInstance(currentAccount).setFriendNotices(request.request);
                                    // A full rebind is needed because the id list did not change
                                    // and positions stay the same; the only way to show the new
                                    // state is to bind the rows again.
                                    listAdapter.notifyDataSetChanged();
                                });
                            } else {
                                updates.add(update);
                            }
                        }
                        if (!updates.isEmpty()) {
                            res.updates = updates;
                            MessagesController.getInstance(currentAccount).processUpdates(res, false);
                        }
                    } else {
                        AndroidUtilities.runOnUIThread(() ->{
                            AlertsCreator.processError(currentAccount, error, FriendNoticeActivity.this, req);
                        });
                    }

                });

            });
        }

    }


    @Override
    public void onClick(View v) {

    }
}
