/*
 * Shows the user's Discover notifications in a pull-to-refresh list, loads them page by page from
 * the moment server, and lets the user open the related post or the sender's profile, or send the
 * sender a contact request. createView builds the layout and calls autoRefresh, which runs
 * request(true); scrolling to the end runs request(false). Both paths, the click handlers and the
 * new-notice event all read or change messageNotifyModels, and each change is followed by an
 * adapter notify. Contact requests go from addContact, through dialogShow when the server reports
 * permissions, to sendRequest.
 */
package org.telegram.ui.discover;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.NotificationsController;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ReminderView;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.NewProfileActivity;
import org.telegram.ui.discover.adapters.DiscoverNotifyAdapter;
import org.telegram.ui.discover.api.DiscoverRequest;
import org.telegram.ui.discover.api.DiscoverRequestDelegate;
import org.telegram.ui.discover.api.MessageNotifyType;
import org.telegram.ui.discover.api.MomentServer;
import org.telegram.ui.discover.api.PageIndicator;
import org.telegram.ui.discover.api.ResultCode;
import org.telegram.ui.discover.api.model.MessageNotifyModel;
import org.telegram.ui.discover.api.model.reqeust.RequestGetMessageNotifyModel;
import org.telegram.ui.discover.api.model.reqeust.RequestModel;
import org.telegram.ui.discover.api.model.response.ResponseGetMessageNotifyModel;
import org.telegram.ui.discover.header.BezierCircleHeader;
import org.telegram.ui.discover.video.VideoController;

/**
 * Discover 消息通知
 */
public class DiscoverNotifysActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Hosts the list and drives paging: its refresh and load-more listeners call request, and
     * requestFinish stops the matching spinner and decides whether more pages can load.
     */
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private DiscoverNotifyAdapter adapter;
    private FrameLayout emptyViewLayout;
    /**
     * Rows are looked up in this list by adapter position, so it has to match the adapter's rows.
     * request and didReceivedNotification change it and then notify the adapter.
     */
    private List<MessageNotifyModel> messageNotifyModels = new ArrayList<>();

    /**
     * Requires ApplicationLoader.mActivity to hold a live LaunchActivity, because the cast and the
     * get() are not checked.
     */
    public static void startActivity() {
        ((LaunchActivity) ApplicationLoader.mActivity.get()).presentFragment(new DiscoverNotifysActivity());
    }

    @Override
    public boolean onFragmentCreate() {
        // Both events are registered here, before the view exists, and the same two are removed in
        // onFragmentDestroy so NotificationCenter stops calling this fragment after it is gone.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateUnredDiscoverNotices);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateNewDiscoverNotices);
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateUnredDiscoverNotices);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateNewDiscoverNotices);
    }

    @Override
    public View createView(Context context) {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("Notifications", R.string.Notifications));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the id the action bar reports for the back button set above.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        refreshLayout = new SmartRefreshLayout(context);
        refreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableNestedScroll(true);
        refreshLayout.setRefreshHeader(new BezierCircleHeader(getParentActivity()));
        BallPulseFooter footer = new BallPulseFooter(getParentActivity());
        footer.setAnimatingColor(Theme.getColor("navigationBarSelector"));
        refreshLayout.setRefreshFooter(footer);
        // Load-more appends the next page and pull-to-refresh replaces the list; both go through
        // request, and isReset selects the mode.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> request(false));
        refreshLayout.setOnRefreshListener(refreshLayout -> request(true));

        recyclerView = new RecyclerView(context);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DiscoverNotifyAdapter(messageNotifyModels);

        // Built here but attached only in request, when a refresh returns an empty first page.
        emptyViewLayout = new FrameLayout(getParentActivity());
        ReminderView reminderView = new ReminderView(getParentActivity());
        reminderView.setRetryVisibile(View.GONE);
        reminderView.setTextVisibile(View.GONE);
        reminderView.setDesc(LocaleController.getString("DiscoverNotifyNull", R.string.DiscoverNotifyNull));
        emptyViewLayout.addView(reminderView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.CENTER));

        adapter.setOnItemClickListener((adapter, view, position) -> {
            MessageNotifyModel model = messageNotifyModels.get(position);
            // Follow notices open the sender's profile, and every other type opens the Discover
            // post named by link_id.
            if (model.getType() != MessageNotifyType.MESSAGE_NOTIFY_TYPE_USER_FOLLOW) {
                DiscoverDetailsActivity.startActivity(model.getLink_id());
            } else {
                jumpUserProfileActivity(new Bundle(), model.getFrom_user());
            }

            // The read flag changes only locally here, with no server call. Passing the model as
            // payload redraws just that one row.
            if (!model.isReade()) {
                model.setReade(true);
                this.adapter.notifyItemChanged(position, model);
            }
        });

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            MessageNotifyModel model = messageNotifyModels.get(position);
            // Looks the sender up in the contacts of UserConfig.selectedAccount, not
            // currentAccount. An existing contact opens the profile, and anyone else goes to
            // addContact.
            TLRPC.TL_contact contact = ContactsController.getInstance(UserConfig.selectedAccount).contactsDict.get(model.getFrom_user().id);
            if (contact != null) {
                jumpUserProfileActivity(new Bundle(), model.getFrom_user());
            } else {
                addContact(model.getFrom_user());
            }
        });

        recyclerView.setAdapter(adapter);
        refreshLayout.addView(recyclerView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        ((FrameLayout) fragmentView).addView(refreshLayout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Fires the refresh listener, so the first page loads through request(true) as soon as the
        // view is built.
        refreshLayout.autoRefresh();
        VideoController.getInstance().release();
        return fragmentView;
    }

    /**
     * First step of adding a contact: it sends check = true with an empty comment, and the updates
     * in the reply decide whether a dialog for a real request follows. The callback does not run
     * on the UI thread, so all UI work in it is posted with runOnUIThread.
     */
    private void addContact(TLRPC.User user) {
        if (AndroidUtilities.verifyUserEnable(getParentActivity(), user)) {
            TLRPC.TL_userscc_addContact req = new TLRPC.TL_userscc_addContact();
            req.check = true;
            req.id = MessagesController.getInstance(currentAccount).getInputUser(user);
            req.comment = "";
            // Tags the request as coming from a Discover notification; sendRequest sets the same
            // way.
            req.way = new TLRPC.TL_contactApplyDiscoveyNotifyMethod();

            ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {

                if (error == null) {
                    TLRPC.Updates res = (TLRPC.Updates) response;
                    ArrayList<TLRPC.Update> otherUpdates = new ArrayList<>();
                    // Splits the reply: contact-request updates are dropped, an empty contact
                    // request is handled on the UI thread, and every other update is kept for
                    // processUpdates.
                    for (int i = 0; i < res.updates.size(); i++) {
                        TLRPC.Update update = res.updates.get(i);
                        if (update instanceof TLRPC.TL_updateContactRequest) {
                            // contact requests are not passed on to processUpdates
                        } else if (update instanceof TLRPC.TL_updateContactRequestEmpty) {
                            AndroidUtilities.runOnUIThread(() -> {
                                TLRPC.TL_updateContactRequestEmpty contactRequestEmpty = (TLRPC.TL_updateContactRequestEmpty) update;
                                // A blocked flag only shows a toast. Otherwise, permissions opens
                                // the message dialog, and when neither flag is set nothing
                                // happens.
                                if (contactRequestEmpty.other_blocked) {
                                    AlertsCreator.showSimpleToast(DiscoverNotifysActivity.this, LocaleController.getString("RefusesAdd", R.string.RefusesAdd));
                                } else if (contactRequestEmpty.permissions) {
                                    dialogShow(user.id);
                                }
                            });

                        } else {
                            otherUpdates.add(update);
                        }
                    }
                    // The same Updates object is reused with its list replaced, so processUpdates
                    // never sees the contact-request entries. If every update was filtered out,
                    // the call is skipped.
                    if (!otherUpdates.isEmpty()) {
                        res.updates = otherUpdates;
                        MessagesController.getInstance(currentAccount).processUpdates(res, false);
                    }

                } else {
                    // Errors go to the shared handler on the UI thread; req is passed along with
                    // the error.
                    AndroidUtilities.runOnUIThread(() -> AlertsCreator.processError(currentAccount, error, DiscoverNotifysActivity.this, req));
                }
            });
        }
    }

    /**
     * The last dialog built by dialogShow, replaced on each call. The keyboard send action uses it
     * to close the dialog.
     */
    private AlertDialog mDialog;

    private void dialogShow(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());

        // MULTIPLY tints the dialog shadow with the whiteSection theme color.
        ColorFilter colorFilter = new PorterDuffColorFilter(Theme.getColor("whiteSection"), PorterDuff.Mode.MULTIPLY);
        builder.setShadowColorFilter(colorFilter);

        builder.setTitle(LocaleController.getString("FriendRequest", R.string.FriendRequest));
        builder.setMessage(LocaleController.getString("SendFriendRequest", R.string.SendFriendRequest));

        FrameLayout frameLayout = new FrameLayout(getParentActivity());
        EditTextBoldCursor editText = new EditTextBoldCursor(getParentActivity());
        editText.setCursorWidth(1.5f);
        editText.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        editText.setHintTextColor(Theme.getColor("actionBarDefaultSearchPlaceholder"));
        editText.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        editText.setSingleLine(true);
        editText.setBackgroundResource(0);
        editText.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(4), Theme.getColor("windowBackgroundGrayNew")));
        editText.setPadding(AndroidUtilities.dp(15), AndroidUtilities.dp(10), AndroidUtilities.dp(15), AndroidUtilities.dp(10));
        editText.setTextIsSelectable(false);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // LengthFilter returns null when the input fits unchanged and otherwise returns the cut
        // text, so a result whose length differs from the source means input was dropped. For
        // example, with 28 characters present, pasting "abcd" keeps "ab" (2 ≠ 4), so the phone
        // vibrates for 200 ms and the field shakes.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                CharSequence charSequence = super.filter(source, start, end, dest, dstart, dend);

                // Deletions and inputs that fit give a null result and skip the feedback.
                if (charSequence != null && source != null) {
                    if (charSequence.length() != source.length()) {
                        Vibrator v = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
                        if (v != null) {
                            v.vibrate(200);
                        }
                        AndroidUtilities.shakeView(frameLayout, 2, 0);
                    }
                }
                return charSequence;
            }
        }});


        // The keyboard send action does what the positive button does and then cancels the dialog
        // itself. Returning true consumes the action.
        editText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendRequest(id, editText);

                if (mDialog != null) {
                    mDialog.cancel();
                }
                return true;
            }
            return false;
        });

        frameLayout.addView(editText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 25, 0, 25, 0));

        builder.setView(frameLayout);
        // The request is sent from this click with whatever text the field holds, which may be
        // empty.
        builder.setPositiveButton(LocaleController.getString("Send", R.string.Send), (dialogInterface, i) -> sendRequest(id, editText));

        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        mDialog = builder.create();
        // Focus and keyboard are requested only once the dialog is showing, so the keyboard
        // attaches to a visible field.
        mDialog.setOnShowListener(dialogInterface -> {
            editText.requestFocus();
            AndroidUtilities.showKeyboard(editText);
        });
        showDialog(mDialog);
    }

    /**
     * Second step of adding a contact: it sends the typed comment with check left unset. The user
     * is read back from MessagesController by id.
     */
    private void sendRequest(int id, EditTextBoldCursor editText) {

        TLRPC.TL_userscc_addContact req = new TLRPC.TL_userscc_addContact();

        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(id);

        req.id = MessagesController.getInstance(currentAccount).getInputUser(user);

        // With no field, the comment stays unset instead of empty.
        if (editText != null) {
            req.comment = editText.getText().toString();
        }
        req.way = new TLRPC.TL_contactApplyDiscoveyNotifyMethod();


        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {

            if (error == null) {
                TLRPC.Updates updates = (TLRPC.Updates) response;
                // The toast is posted to the UI thread, while processUpdates runs directly on the
                // callback thread.
                AndroidUtilities.runOnUIThread(() -> AlertsCreator.showSimpleToast(DiscoverNotifysActivity.this, LocaleController.getString("SentSuccessfully", R.string.SentSuccessfully)));
                MessagesController.getInstance(currentAccount).processUpdates(updates, false);
            } else {
                // On failure a generic toast is shown first, then the error is handed to
                // processError.
                AndroidUtilities.runOnUIThread(() -> {
                    AlertsCreator.showSimpleToast(DiscoverNotifysActivity.this, LocaleController.getString("FailedToSend", R.string.FailedToSend));
                    AlertsCreator.processError(currentAccount, error, DiscoverNotifysActivity.this, req);
                });
            }
        });
    }


    /**
     * Opens the profile only if verifyUserEnable accepts the user. The bundle carries the user id
     * and way_index 5, and the full user info comes from the cache of selectedAccount.
     */
    private void jumpUserProfileActivity(Bundle args, TLRPC.User user) {
        if (AndroidUtilities.verifyUserEnable(getParentActivity(), user)) {
            args.putInt("user_id", user.id);
            args.putInt("way_index", 5);
            NewProfileActivity fragment = new NewProfileActivity(args);
            fragment.setFromWhere(NewProfileActivity.FromWhere.DISCOVER);
            fragment.setUserInfo(MessagesController.getInstance(UserConfig.selectedAccount).getUserFull(user.id));
            presentFragment(fragment);
        }
    }


    /**
     * Loads one page of 50. isReset selects the refresh or more page indicator and decides whether
     * the response replaces or extends the list.
     */
    private void request(boolean isReset) {

        RequestModel requestModel = new RequestModel();
        requestModel.setServer(MomentServer.SERVER_NAME_GET_MESSAGE_NOTIFY);

        RequestGetMessageNotifyModel model = new RequestGetMessageNotifyModel();
        model.setPage(isReset ? PageIndicator.DISCOVER_PAGE_REFRESH : PageIndicator.DISCOVER_PAGE_MORE);
        model.setSize(50);
        // The id is computed from the rows already loaded, before a refresh clears them in the
        // callback.
        model.setId(PageIndicator.getNotifyId(isReset, adapter.getData()));
        requestModel.setBody(model);

        DiscoverRequest.sendRequest(requestModel, new DiscoverRequestDelegate<ResponseGetMessageNotifyModel>() {
            @Override
            public void on(ResponseGetMessageNotifyModel response) {

                // A refresh also clears the stored Discover notifications in
                // NotificationsController and then empties the local list, so the new page
                // replaces everything.
                if (isReset) {
                    NotificationsController.getInstance(currentAccount).clearDiscoverMessageNotify();
                    messageNotifyModels.clear();

                    // The empty view is set only when a refresh finds nothing; a later non-empty
                    // refresh does not remove it here.
                    if (response.getMessage_notify().isEmpty()) {
                        adapter.setEmptyView(emptyViewLayout);
                    }
                }
                messageNotifyModels.addAll(response.getMessage_notify());
                adapter.notifyDataSetChanged();

                requestFinish(response);
            }

            @Override
            public void error(ResultCode code) {
                requestFinish(null);
            }

            // Stops the spinner that matches the request kind. Load-more stays on only while the
            // server's count is larger than the loaded rows: count 120 with 100 loaded keeps it
            // on, 120 loaded turns it off, and an error (null) always turns it off.
            private void requestFinish(ResponseGetMessageNotifyModel response) {
                if (isReset) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                refreshLayout.setEnableLoadMore(response != null && response.getCount() > messageNotifyModels.size());
            }
        });
    }

    /**
     * Sets every row's read flag to flag on the UI thread and redraws only the rows whose flag
     * actually changed.
     */
    private void batchUpdateRead(boolean flag) {

        AndroidUtilities.runOnUIThread(() -> {
            for (int i = 0; i < messageNotifyModels.size(); i++) {
                MessageNotifyModel model = messageNotifyModels.get(i);
                if (model.isReade() != flag) {
                    model.setReade(flag);
                    adapter.notifyItemChanged(i, model);
                }
            }
        });
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateUnredDiscoverNotices) {
            int count = UserConfig.getInstance(currentAccount).discoverNoticesUnreadCount;
        } else if (id == NotificationCenter.updateNewDiscoverNotices) {
            // A pushed notice goes to the top of the list. args[0] must be a MessageNotifyModel,
            // or the cast fails.
            messageNotifyModels.add(0, (MessageNotifyModel) args[0]);
            adapter.notifyItemInserted(0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // recyclerView is null until createView runs. INVISIBLE hides the list during secondary
        // passcode login but keeps its layout space.
        if (recyclerView != null) {
            recyclerView.setVisibility(SharedConfig.sIsSecondaryPasscodeLogin ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
