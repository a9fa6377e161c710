/*
 * Shows the current account's own invite code with an on/off switch, copy and share actions, and
 * the list of users who joined with it. createView builds a collapsing header holding a white card
 * over a scrolling list, then calls request(), which sends two independent server calls. One call
 * fills the code, remaining uses, enable flag, register date and day threshold, saves code and
 * link into UserConfig, and picks which card child is shown. The other call fills mInviteUsers for
 * ListAdapter. Sharing reads the saved code and link, draws them onto a bundled image and opens a
 * share chooser, while InvitationBehavior fades the action bar in as the header scrolls away.
 */
package org.telegram.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.SharedConfig;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.support.widget.LinearLayoutManager;
import org.telegram.messenger.support.widget.RecyclerView;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.InvitationUserCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.LetterSpacingTextView;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.Switch;
import org.telegram.ui.discover.components.RoundBackgroundDrawable;
import org.telegram.ui.utils.QrcodeUtils;

public class MyInvitationCodeActivity extends BaseFragment implements View.OnClickListener {
    /**
     * Stays -1 until a reply parses left_times. generatorInviteFile blocks sharing only when this
     * is exactly 0, so a value that was never parsed does not block it.
     */
    private int leftTimes = -1;
    /**
     * -1 means unknown, 0 means the server reported disabled, and 1 means enabled. Only the V2
     * reply sets it, and the switch is checked only when it is above 0.
     */
    private int enableType = -1;
    /**
     * Server registration time in seconds, multiplied by 1000 before formatting. The date line is
     * filled only when this is above 0.
     */
    private int registerTimestamp = -1;
    // 如果注册时间小于指定的天数，则没有权限
    private int expirationDay = -1;
    private RecyclerListView recyclerListView;
    private ListAdapter mInviteUsersAdapter;
    private TextView invitationCountView;
    private CoordinatorLayout mCoordinatorLayout;
    private InvitationBehavior invitationBehavior;
    /**
     * Users in the order the server lists their ids. ListAdapter and the row click listener index
     * into it directly, with one extra footer row after the last user.
     */
    private List<TLRPC.User> mInviteUsers = new ArrayList<>();
    private TextView fillInvitaitonCodeView;
    private TextView copyInviteCodeView, inviteButtonView;
    private TextView yourInviteCodeTip, yourInviteCodeView, noInviteCodeText, registerTimeText;
    private AlertDialog progressDialog;
    private LinearLayout hasInviteCodeView, hasNoInviteCodeView;
    private Switch codeSwitch;
    private ConstraintLayout headerViewContainer;

    @Override
    protected ActionBar createActionBar(Context context) {
        ActionBar actionBar = new ActionBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackButtonColor(Color.WHITE);
        actionBar.setTitleCenter(true);
        actionBar.setBackgroundColor(Color.argb(0,
                Color.red(Theme.getColor(Theme.key_actionBarDefault)),
                Color.green(Theme.getColor(Theme.key_actionBarDefault)),
                Color.blue(Theme.getColor(Theme.key_actionBarDefault))));
        actionBar.setTitleColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        actionBar.getTitleTextView().setAlpha(0);
        actionBar.setCastShadows(true);
        // createView adds the bar into the pinned Toolbar itself, so the fragment container must
        // not place it.
        actionBar.setAddToContainer(false);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setOccupyStatusBar(Build.VERSION.SDK_INT >= 21 && !AndroidUtilities.isTablet());
        return actionBar;
    }

    /**
     * Builds the tree CoordinatorLayout → AppBarLayout → CollapsingToolbarLayout, which holds the
     * header card and a pinned Toolbar carrying the action bar, and adds the invited-users list as
     * the scrolling sibling. request() is called last so that every view the reply callbacks touch
     * already exists.
     */
    @SuppressLint("ResourceType")
    @Override
    public View createView(Context context) {
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back button and 1 is the text item added just below with the same id.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    presentFragment(new InviteCodeEditActivity());
                }
            }
        });
        ActionBarMenu actionBarMenu = actionBar.createMenu();
        actionBarMenu.setPadding(0, 0, AndroidUtilities.dp(15), 0);

        // getChildAt(0) pulls out the item's TextView and keeps it in a field so
        // InvitationBehavior can recolor it while scrolling.
        TextView fillInvitationCode = (TextView) actionBarMenu.addTextItemWithWidth(1, LocaleController.getString("FillInInvitationCode", R.string.FillInInvitationCode), Color.WHITE, 150).getChildAt(0);
        fillInvitationCode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        fillInvitationCode.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        this.fillInvitaitonCodeView = fillInvitationCode;

        mCoordinatorLayout = new CoordinatorLayout(context);
        fragmentView = mCoordinatorLayout;
        mCoordinatorLayout.setFitsSystemWindows(true);
        // Material's AppBarLayout and CollapsingToolbarLayout require an AppCompat theme, so they
        // get a themed wrapper context while the plain views use the raw context.
        final AppBarLayout appBarLayout = new AppBarLayout(getContextThemeWrapper(context));
        mCoordinatorLayout.addView(appBarLayout, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        CollapsingToolbarLayout collapsingToolbarLayout = new CollapsingToolbarLayout(getContextThemeWrapper(context));
        collapsingToolbarLayout.setTitleEnabled(false);
        collapsingToolbarLayout.setExpandedTitleGravity(Gravity.TOP);
        collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.TOP);

        collapsingToolbarLayout.setExpandedTitleMarginTop(AndroidUtilities.dp(50));
        AppBarLayout.LayoutParams p = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
        // SCROLL lets the header leave with the list, and EXIT_UNTIL_COLLAPSED stops it once only
        // the pinned toolbar remains.
        p.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        appBarLayout.addView(collapsingToolbarLayout, p);

        this.headerViewContainer = new ConstraintLayout(context);
        this.headerViewContainer.setBackgroundResource(R.drawable.invitation_code_bg);


        RelativeLayout headerView = new RelativeLayout(context);
        headerView.setId(1);
        headerView.setBackground(new RoundBackgroundDrawable(Color.WHITE, AndroidUtilities.dp(10)));
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The large top margin leaves the upper part
        // of the background drawable visible above the card.
        ConstraintLayout.LayoutParams headerViewLP = new ConstraintLayout.LayoutParams(-1, -2);
        headerViewLP.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        headerViewLP.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        headerViewLP.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        headerViewLP.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        headerViewLP.leftMargin = AndroidUtilities.dp(38);
        headerViewLP.rightMargin = AndroidUtilities.dp(38);
        headerViewLP.topMargin = AndroidUtilities.dp(158);
        headerViewLP.bottomMargin = AndroidUtilities.dp(24);
        headerViewContainer.addView(headerView, headerViewLP);

        hasInviteCodeView = new LinearLayout(context);
        hasInviteCodeView.setOrientation(LinearLayout.VERTICAL);

        hasNoInviteCodeView = new LinearLayout(context);
        hasNoInviteCodeView.setOrientation(LinearLayout.VERTICAL);


        RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(-1, -1);
        // Both alternative contents share one slot with the same params and start invisible.
        // request() makes exactly one visible and sets the other to GONE, so neither shows before
        // data arrives.
        headerView.addView(hasInviteCodeView, rootLp);
        headerView.addView(hasNoInviteCodeView, rootLp);
        hasInviteCodeView.setVisibility(View.INVISIBLE);
        hasNoInviteCodeView.setVisibility(View.INVISIBLE);

        // 邀请码无权限视图
        LinearLayout.LayoutParams tip1LP = new LinearLayout.LayoutParams(-2, -2);
        tip1LP.leftMargin = AndroidUtilities.dp(20);
        tip1LP.rightMargin = AndroidUtilities.dp(20);
        tip1LP.topMargin = AndroidUtilities.dp(20);
        TextView emptyCodeTips = new TextView(context);
        emptyCodeTips.setText(LocaleController.getString("InvitationCodeEmptyTips", R.string.InvitationCodeEmptyTips));
        emptyCodeTips.setTextColor(Color.BLACK);
        emptyCodeTips.setIncludeFontPadding(false);
        emptyCodeTips.setTextSize(15);
        emptyCodeTips.setTypeface(null, Typeface.BOLD);
        hasNoInviteCodeView.addView(emptyCodeTips, tip1LP);

        LinearLayout.LayoutParams tip2LP = new LinearLayout.LayoutParams(-1, -2);
        tip2LP.leftMargin = AndroidUtilities.dp(20);
        tip2LP.rightMargin = AndroidUtilities.dp(20);
        tip2LP.topMargin = AndroidUtilities.dp(20);
        noInviteCodeText = new TextView(context);
        // 90 is only a placeholder day count. Both the successful reply and the
        // CREATE_TIME_TOO_SHORT_ error replace it with the server's number.
        noInviteCodeText.setText(String.format(LocaleController.getString("InvitationCodeTimeAlert", R.string.InvitationCodeTimeAlert), 90));
        noInviteCodeText.setTextColor(Color.parseColor("#59595b"));
        noInviteCodeText.setIncludeFontPadding(false);
        noInviteCodeText.setTextSize(13);
        hasNoInviteCodeView.addView(noInviteCodeText, tip2LP);

        LinearLayout.LayoutParams tip4LP = new LinearLayout.LayoutParams(-1, -1);
        tip4LP.leftMargin = AndroidUtilities.dp(20);
        tip4LP.rightMargin = AndroidUtilities.dp(20);
        tip4LP.bottomMargin = AndroidUtilities.dp(20);
        registerTimeText = new TextView(context);
        registerTimeText.setTextColor(context.getColor(R.color.hint_text_gray));
        registerTimeText.setIncludeFontPadding(false);
        registerTimeText.setTextSize(13);
        registerTimeText.setGravity(Gravity.BOTTOM);
        hasNoInviteCodeView.addView(registerTimeText, tip4LP);


        // 有邀请码的视图
        LinearLayout.LayoutParams codeSwitchLP = new LinearLayout.LayoutParams(AndroidUtilities.dp(37), AndroidUtilities.dp(20));
        codeSwitchLP.leftMargin = AndroidUtilities.dp(20);
        codeSwitchLP.topMargin = AndroidUtilities.dp(20);
        codeSwitch = new Switch(context);
        codeSwitch.setColors(Theme.key_switchTrack, Theme.key_switchTrackChecked, Theme.key_windowBackgroundWhite, Theme.key_windowBackgroundWhite);
        hasInviteCodeView.addView(codeSwitch, codeSwitchLP);
        // The switch's visible state is changed only after the server accepts the request. The
        // sent flag is 1 when the switch was checked at click time. On success the state read
        // again is inverted: a checked switch sends 1, then becomes unchecked with the "closed"
        // toast.
        codeSwitch.setOnClickListener(v -> {
            boolean isCheck = codeSwitch.isChecked();
            TLRPC.TL_auth_disableInviteCode disableInviteCode = new TLRPC.TL_auth_disableInviteCode();
            disableInviteCode.flags = isCheck ? 1 : 0;
            disableInviteCode.code = UserConfig.getInstance(currentAccount).inviteCode;
            // On error only the server's error text is shown, and the switch keeps its previous
            // state.
            ConnectionsManager.getInstance(currentAccount).sendRequest(disableInviteCode, (response, error) -> {
                if (error == null) {
                    boolean isOpen = !codeSwitch.isChecked();
                    AndroidUtilities.runOnUIThread(() -> {
                        AlertsCreator.showSimpleToast(this, isOpen ? LocaleController.getString("CCInviteCodeOpen", R.string.CCInviteCodeOpen) : LocaleController.getString("CCInviteCodeClose", R.string.CCInviteCodeClose));
                        codeSwitch.setChecked(isOpen, true);
                    });
                } else {
                    AndroidUtilities.runOnUIThread(() -> {
                        AlertsCreator.showSimpleToast(this, error.text);
                    });
                }
            });
        });

        LinearLayout.LayoutParams tip3LP = new LinearLayout.LayoutParams(-2, -2);
        tip3LP.leftMargin = AndroidUtilities.dp(20);
        tip3LP.rightMargin = AndroidUtilities.dp(20);
        tip3LP.topMargin = AndroidUtilities.dp(16);
        yourInviteCodeTip = new TextView(context);
        yourInviteCodeTip.setId(2);
        yourInviteCodeTip.setText(LocaleController.getString("YourCCInvitationCode", R.string.YourCCInvitationCode));
        yourInviteCodeTip.setTextColor(context.getColor(R.color.hint_text_gray));
        yourInviteCodeTip.setIncludeFontPadding(false);
        yourInviteCodeTip.setTextSize(14);
        hasInviteCodeView.addView(yourInviteCodeTip, tip3LP);

        LinearLayout.LayoutParams codeHeaderLP = new LinearLayout.LayoutParams(-1, -2);
        codeHeaderLP.leftMargin = AndroidUtilities.dp(20);
        codeHeaderLP.rightMargin = AndroidUtilities.dp(20);
        codeHeaderLP.topMargin = AndroidUtilities.dp(30);
        codeHeaderLP.bottomMargin = AndroidUtilities.dp(20);
        RelativeLayout codeHeaderContainer = new RelativeLayout(context);
        hasInviteCodeView.addView(codeHeaderContainer, codeHeaderLP);

        yourInviteCodeView = new LetterSpacingTextView(context);
        yourInviteCodeView.setId(3);
        yourInviteCodeView.setTextSize(28);
        yourInviteCodeView.setIncludeFontPadding(false);
        // Placeholder shown until request() writes the real code.
        yourInviteCodeView.setText("------");
        yourInviteCodeView.setTextColor(Color.BLACK);
        yourInviteCodeView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        RelativeLayout.LayoutParams yourCodeLP = new RelativeLayout.LayoutParams(-2, -2);
        yourCodeLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        yourCodeLP.addRule(RelativeLayout.CENTER_VERTICAL);
        codeHeaderContainer.addView(yourInviteCodeView, yourCodeLP);

        this.copyInviteCodeView = new TextView(context);
        // Both this view and the invite button share the fragment's onClick, which tells them
        // apart by equality.
        copyInviteCodeView.setOnClickListener(this);
        copyInviteCodeView.setId(4);
        copyInviteCodeView.setText(LocaleController.getString("Copy", R.string.Copy));
        copyInviteCodeView.setTextColor(Color.parseColor("#1766FF"));
        copyInviteCodeView.setTextSize(16);
        RelativeLayout.LayoutParams copyLP = new RelativeLayout.LayoutParams(-2, -2);
        copyLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        copyLP.addRule(RelativeLayout.CENTER_VERTICAL);
        codeHeaderContainer.addView(copyInviteCodeView, copyLP);

        this.inviteButtonView = new TextView(context);
        inviteButtonView.setOnClickListener(this);
        inviteButtonView.setId(5);
        inviteButtonView.setText(LocaleController.getString("Invite", R.string.Invite));
        inviteButtonView.setIncludeFontPadding(false);
        inviteButtonView.setBackground(new RoundBackgroundDrawable(context.getColor(R.color.theme_color), AndroidUtilities.dp(20)));
        inviteButtonView.setGravity(Gravity.CENTER);
        inviteButtonView.setTextColor(Color.WHITE);
        inviteButtonView.setTextSize(17);

        LinearLayout.LayoutParams inviteButtonLP = new LinearLayout.LayoutParams(-1, AndroidUtilities.dp(42));
        inviteButtonLP.leftMargin = AndroidUtilities.dp(20);
        inviteButtonLP.rightMargin = AndroidUtilities.dp(20);
        inviteButtonLP.topMargin = AndroidUtilities.dp(15);
        inviteButtonLP.bottomMargin = AndroidUtilities.dp(15);
        hasInviteCodeView.addView(inviteButtonView, inviteButtonLP);

        // CollapsingToolbarLayout stacks children in add order, so the header goes first and the
        // pinned toolbar added next draws above it.
        collapsingToolbarLayout.addView(headerViewContainer, new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup toolbar = new Toolbar(context);
        CollapsingToolbarLayout.LayoutParams toolbarParams = new CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);
        collapsingToolbarLayout.addView(toolbar, toolbarParams);
        toolbar.addView(actionBar);

        LinearLayout invitationContainer = new LinearLayout(context);
        // A clickable container consumes touches on its empty space instead of letting them fall
        // through to views beneath.
        invitationContainer.setClickable(true);
        invitationContainer.setOrientation(LinearLayout.VERTICAL);

        invitationCountView = new TextView(context);
        invitationCountView.setText(LocaleController.getString("InvitationPeoples", R.string.InvitationPeoples));
        invitationCountView.setTextSize(15);
        invitationCountView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        invitationContainer.addView(invitationCountView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 15, 18, 15, 17));

        recyclerListView = new RecyclerListView(context);
        recyclerListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        mInviteUsersAdapter = new ListAdapter(context);
        recyclerListView.setAdapter(mInviteUsersAdapter);
        // When the list is empty the only row is the empty-state text, and position == size is the
        // footer row, so both return before indexing. The user is put into MessagesController if
        // not cached, so the profile screen can look it up by id.
        recyclerListView.setOnItemClickListener((view, position) -> {
            if (mInviteUsers.isEmpty()) return;

            if (position == mInviteUsers.size()) return;

            Bundle args = new Bundle();
            TLRPC.User user = mInviteUsers.get(position);
            if (user == null) return;

            if (MessagesController.getInstance(currentAccount).getUser(user.id) == null) {
                MessagesController.getInstance(currentAccount).putUser(user, false);
            }
            args.putInt("user_id", user.id);
            NewProfileActivity fragment = new NewProfileActivity(args);
            fragment.setUserInfo(MessagesController.getInstance(currentAccount).getUserFull(user.id));
            presentFragment(fragment);
        });
        invitationContainer.addView(recyclerListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(-1, -1);
        // ScrollingViewBehavior places the list below the app bar. The instance is kept in a field
        // so onFragmentDestroy can drop it.
        lp.setBehavior(invitationBehavior = new InvitationBehavior());
        mCoordinatorLayout.addView(invitationContainer, lp);

        if (Build.VERSION.SDK_INT >= 21) {
            // A null outline provider removes the app bar's elevation shadow, while the collapsing
            // layout keeps a plain bounds outline.
            appBarLayout.setOutlineProvider(null);
            collapsingToolbarLayout.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }

        request();
        return fragmentView;
    }

    private Context getContextThemeWrapper(Context context) {
        return new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light);
    }

    /**
     * The two requests run independently and their replies may arrive in either order. Every view
     * change is posted to the UI thread because the callbacks run off it.
     */
    private void request() {
        // 获取邀请页面数据
        TLRPC.TL_auth_getSelfInviteCodeData getSelfInviteCodeData = new TLRPC.TL_auth_getSelfInviteCodeData();
        ConnectionsManager.getInstance(currentAccount).sendRequest(getSelfInviteCodeData, (response, err) -> {
            if (err == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    // The reply is one of two InviteCode subclasses: the legacy data and V2. Both
                    // carry code and link, and the extras arrive as a JSON string.
                    TLRPC.InviteCode inviteCode = (TLRPC.InviteCode) response;

                    // The code and link are stored in UserConfig rather than only in views,
                    // because onClick, the switch request and generatorInviteFile all read them
                    // from there. Sharing stays disabled until this reply has arrived.
                    UserConfig.getInstance(currentAccount).inviteCode = inviteCode.code;
                    UserConfig.getInstance(currentAccount).QRCodeLink = inviteCode.link;
                    UserConfig.getInstance(currentAccount).saveConfig(false);

                    yourInviteCodeView.setText(UserConfig.getInstance(currentAccount).inviteCode);
                    if (inviteCode instanceof TLRPC.TL_auth_inviteCodeData) {
                        // 历史版本
                        TLRPC.TL_auth_inviteCodeData inviteCodeData = (TLRPC.TL_auth_inviteCodeData)inviteCode;
                        // 处理邀请码可用次数
                        try {
                            // A JSON parse failure is swallowed, and leftTimes keeps its previous
                            // value, -1 on first load.
                            JSONObject jsonObject = new JSONObject(inviteCodeData.data.data);
                            leftTimes = jsonObject.getInt("left_times");
                        }catch (Exception ignored) {
                        }
                    } else {
                        // 新版本
                        TLRPC.TL_auth_inviteCodeDataV2 inviteCodeDataV2 = (TLRPC.TL_auth_inviteCodeDataV2)inviteCode;
                        try {
                            // Keys are read in order, and the first missing or mistyped key aborts
                            // the rest. For example, a missing "disabled" key leaves enableType,
                            // registerTimestamp and expirationDay at -1 while leftTimes is already
                            // set.
                            JSONObject jsonObject = new JSONObject(inviteCodeDataV2.data.data);
                            leftTimes = jsonObject.getInt("left_times");
                            enableType = jsonObject.getBoolean("disabled") ? 0 : 1;
                            registerTimestamp = jsonObject.getInt("register_date");
                            expirationDay = jsonObject.getInt("time_too_short_days");
                        } catch (Exception ignored) {

                        }
                    }
                    // A legacy reply never sets enableType, so it stays -1 and the switch shows
                    // off, which then blocks copy and share.
                    codeSwitch.setChecked(enableType > 0, true);
                    // The remaining count is appended after the title. It shows -1 if left_times
                    // was never parsed.
                    yourInviteCodeTip.setText(LocaleController.getString("YourCCInvitationCode", R.string.YourCCInvitationCode) +
                            "  " + String.format(LocaleController.getString("YourCCInvitationLeft", R.string.YourCCInvitationLeft), leftTimes));
                    if (registerTimestamp > 0) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        // The multiplication is done in long: 1,600,000,000 seconds × 1000 would
                        // overflow int, while 1000L yields 1,600,000,000,000 ms for
                        // SimpleDateFormat.
                        String dateStr = simpleDateFormat.format(registerTimestamp * 1000L);
                        registerTimeText.setText(String.format(LocaleController.getString("CCRegisterTime", R.string.CCRegisterTime), dateStr));
                    }
                    // The same day threshold decides the layout. A legacy reply leaves it at -1,
                    // so the code card is shown.
                    if (expirationDay > 0) {
                        hasInviteCodeView.setVisibility(View.GONE);
                        hasNoInviteCodeView.setVisibility(View.VISIBLE);
                        noInviteCodeText.setText(String.format(LocaleController.getString("InvitationCodeTimeAlert", R.string.InvitationCodeTimeAlert), expirationDay));
                    } else {
                        hasInviteCodeView.setVisibility(View.VISIBLE);
                        hasNoInviteCodeView.setVisibility(View.GONE);
                    }
                });
            } else {
                // For this error family, the text after the prefix is the day count shown in the
                // no-permission card. For example, CREATE_TIME_TOO_SHORT_30 passes the string "30"
                // to the format.
                if (err.text.startsWith("CREATE_TIME_TOO_SHORT_")) {
                    // 无权限直接修改ui
                    String day = err.text.replaceAll("CREATE_TIME_TOO_SHORT_", "");
                    AndroidUtilities.runOnUIThread(() -> {
                        hasInviteCodeView.setVisibility(View.GONE);
                        hasNoInviteCodeView.setVisibility(View.VISIBLE);
                        noInviteCodeText.setText(String.format(LocaleController.getString("InvitationCodeTimeAlert", R.string.InvitationCodeTimeAlert), day));
                    });
                } else {
                    AndroidUtilities.runOnUIThread(() -> {
                        // Any other error goes to the shared error handler, and both cards stay
                        // invisible.
                        AlertsCreator.processError(currentAccount, err, MyInvitationCodeActivity.this, getSelfInviteCodeData);
                    });
                }
            }
        });

        // 获取已邀请的用户
        TLRPC.TL_auth_getInviteUsers getInviteUsers = new TLRPC.TL_auth_getInviteUsers();
        // Fetches invited users separately, so the list can fill even when the code request fails.
        ConnectionsManager.getInstance(currentAccount).sendRequest(getInviteUsers, (response, error) -> {
            if (error == null) {
                AndroidUtilities.runOnUIThread(() -> {
                    TLRPC.TL_auth_inviteUsers inviteUsers = (TLRPC.TL_auth_inviteUsers) response;
                    // For each inviter id, the users vector is scanned for the matching user, so
                    // the list follows the inviter order. Ids with no matching user are skipped,
                    // and an id listed twice adds the user twice.
                    for (int i = 0; i < inviteUsers.inviters.objects.size(); i++) {
                        TLRPC.TL_auth_inviteUserId inviteUserId = (TLRPC.TL_auth_inviteUserId) inviteUsers.inviters.objects.get(i);
                        for (int x = 0; x < inviteUsers.users.objects.size(); x++) {
                            TLRPC.User user = (TLRPC.User) inviteUsers.users.objects.get(x);
                            if (user.id == inviteUserId.userid) {
                                mInviteUsers.add(user);
                                break;
                            }
                        }
                    }

                    // The header count uses the server's count field, not mInviteUsers.size(), and
                    // is changed only when above 0.
                    if (inviteUsers.count > 0) {
                        invitationCountView.setText(LocaleController.getString("InvitationPeoples", R.string.InvitationPeoples) + " " + String.format(LocaleController.getString("InvitationPeoplesPlural", R.string.InvitationPeoplesPlural), inviteUsers.count));
                    }
                    // Refreshing after the loop makes the adapter switch from the empty-state row
                    // to user rows plus footer.
                    notifyInviteUsersAdapter();
                });
            } else {
                AndroidUtilities.runOnUIThread(() -> {
                    AlertsCreator.processError(currentAccount, error, MyInvitationCodeActivity.this, getInviteUsers);
                });
            }
        });
    }

    private void notifyInviteUsersAdapter() {
        mInviteUsersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        invitationBehavior = null;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(inviteButtonView)) {
            // Sharing needs both code and link from the first reply, no generation already
            // running, and the switch on. The flag is set before posting the work so repeated taps
            // are ignored until generatorInviteFile clears it.
            if (!TextUtils.isEmpty(UserConfig.getInstance(currentAccount).inviteCode) && !TextUtils.isEmpty(UserConfig.getInstance(currentAccount).QRCodeLink)) {
                if (!isGenerateing) {
                    if (!codeSwitch.isChecked()) {
                        // 邀请码没打开，需要打开才允许分享
                        AndroidUtilities.runOnUIThread(() -> AlertsCreator.showSimpleToast(this, LocaleController.getString("PlsOpenInviteCode", R.string.PlsOpenInviteCode)));
                        return;
                    }
                    // 生产邀请码图片，并分享
                    isGenerateing = true;
                    // Style 3 of AlertDialog is used as the progress indicator.
                    // generatorInviteFile dismisses it on every path.
                    progressDialog = new AlertDialog(getParentActivity(), 3);
                    progressDialog.show();
                    AndroidUtilities.runOnUIThread(this::generatorInviteFile);
                }
            }
        } else if (v.equals(copyInviteCodeView)) {
            // Copying follows the same switch rule as sharing. The switch state, not enableType,
            // is checked, so a failed toggle request leaves copy unchanged.
            if (codeSwitch.isChecked()) {
                ClipboardManager clipboard = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", UserConfig.getInstance(currentAccount).inviteCode);
                clipboard.setPrimaryClip(clip);

                AlertsCreator.showSimpleToast(this, LocaleController.getString("CopiedToClipboard", R.string.CopiedToClipboard));
            } else {
                AndroidUtilities.runOnUIThread(() -> AlertsCreator.showSimpleToast(this, LocaleController.getString("PlsOpenInviteCode", R.string.PlsOpenInviteCode)));
            }

        }
    }

    private boolean isGenerateing;

    private void generatorInviteFile() {
        // A count of exactly 0 stops here, closing the dialog and clearing the flag so the button
        // works again. The default -1 passes through.
        if (leftTimes == 0) {
            AlertsCreator.showSimpleToast(this, LocaleController.getString("InvitationCodeNoLeftTime", R.string.InvitationCodeNoLeftTime));
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            isGenerateing = false;
            return;
        }
        // 生成图片，并分享
        Bitmap bitmap = BitmapFactory.decodeResource(getParentActivity().getResources(), R.drawable.invitation_code_photo).copy(Bitmap.Config.RGB_565, true);

        Canvas canvas = new Canvas(bitmap);

        // invite macro container
        int topMargin = AndroidUtilities.dp(182);
        int leftAndRightMargin = AndroidUtilities.dp(38);
        // Each block saves, translates and restores, so every drawing call uses coordinates
        // relative to that block's origin. topMargin is a running total from the image top.
        canvas.save();
        canvas.translate(0, topMargin);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // The card spans the width minus 38dp on each side, starting 182dp down and running 400dp
        // tall in translated coordinates, matching the on-screen card margins.
        RectF rect = new RectF(leftAndRightMargin, 0, canvas.getWidth() - leftAndRightMargin, AndroidUtilities.dp(400));
        int radius = AndroidUtilities.dp(12);
        canvas.drawRoundRect(rect, radius, radius, paint);
        canvas.restore();

        // invite title
        canvas.save();
        // The title baseline sits at 182 + 40 = 222dp, and with CENTER alignment the x of width/2
        // centers it horizontally.
        topMargin += AndroidUtilities.dp(40);
        canvas.translate(0, topMargin);
        paint.reset();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(AndroidUtilities.dp(16));
        String text = LocaleController.getString("MyCCInvitationCode", R.string.MyCCInvitationCode);
        canvas.drawText(text, canvas.getWidth() / 2, 0, paint);
        canvas.restore();

        // invite code
        canvas.save();
        // The code baseline sits at 222 + 55 = 277dp, indented 38 + 51 = 89dp from the left.
        topMargin += AndroidUtilities.dp(55);
        float invitationLeft = leftAndRightMargin + AndroidUtilities.dp(51);
        canvas.translate(invitationLeft, topMargin);
        String inviteCodeStr = UserConfig.getInstance(currentAccount).inviteCode;
        int fontSize = AndroidUtilities.dp(40);
        int spacingSize = AndroidUtilities.dp(11);
        // 绘制文字
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        paint.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        paint.setColor(Color.parseColor("#1766FF"));
        float currentX = 0;
        // Letters are drawn one at a time to add 11dp between them. For code "AB" with A measuring
        // w, A starts at 0 and B at w + 11dp.
        for (int i = 0; i < inviteCodeStr.length(); i++) {
            // 获取字符宽度
            float letterWidth = paint.measureText(inviteCodeStr, i, i + 1);
            canvas.drawText(inviteCodeStr, i, i + 1, currentX, 0, paint);
            currentX += letterWidth + spacingSize;
        }
        canvas.restore();

        // invite QR code
        canvas.save();
        // The QR top sits at 277 + 70 = 347dp. drawBitmap places its top-left corner there, unlike
        // the text baselines above, and the QR is rendered 200dp square from the saved link.
        topMargin += AndroidUtilities.dp(70);
        canvas.translate(invitationLeft, topMargin);
        canvas.drawBitmap(QrcodeUtils.encode(getParentActivity(), UserConfig.getInstance(currentAccount).QRCodeLink, AndroidUtilities.dp(200)), 0, 0, null);
        canvas.restore();

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A null file skips the chooser entirely, but the bitmap is still recycled and the flag
        // cleared below.
        File file = AndroidUtilities.saveImageToGallery(this, bitmap, false);
        if (file != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Uri uri = FileProvider.getUriForFile(this.parentLayout.getContext(), "org.cloudchat.messengernew.provider", file);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the content URI without its own
                    // storage permission.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (Exception e) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            Intent chooser = Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile));
            startActivityForResult(chooser, 500);
        }

        // The chooser shares the saved file, not the bitmap, so the bitmap's memory can be
        // released right after launching it.
        bitmap.recycle();
        isGenerateing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume can run before createView has built the list. The list is hidden while the
        // secondary-passcode login flag is set, and the flag is also stored on the view.
        if (recyclerListView != null) {
            recyclerListView.mIsHideList = SharedConfig.sIsSecondaryPasscodeLogin;
            recyclerListView.setVisibility(recyclerListView.mIsHideList ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Row layout: an empty list gives one type-2 empty-state row, otherwise n user rows of type 0
     * and one type-1 footer. For example, 3 users give 4 rows, positions 0–2 users and 3 the
     * footer.
     */
    private class ListAdapter extends RecyclerListView.SelectionAdapter {
        private final Context mContext;

        public ListAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Only user rows respond to selection, so the empty-state and footer texts are not
            // clickable.
            return holder.getItemViewType() == 0;
        }

        @Override
        public int getItemCount() {
            return !mInviteUsers.isEmpty() ? (1 + mInviteUsers.size()) : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 2:
                    view = new TextView(mContext);
                    ((TextView) view).setText(LocaleController.getString("EmptyInvidataionUsers", R.string.EmptyInvidataionUsers));
                    ((TextView) view).setTextSize(15);
                    ((TextView) view).setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3));
                    ((TextView) view).setGravity(Gravity.CENTER);
                    // The empty-state row gets a fixed 221dp height so its centered text fills the
                    // space under the header.
                    view.setLayoutParams(new RecyclerView.LayoutParams(-1, AndroidUtilities.dp(221)));
                    break;
                case 1:
                    view = new TextView(mContext);
                    ((TextView) view).setText(LocaleController.getString("ShowMaxInvidationUsers", R.string.ShowMaxInvidationUsers));
                    ((TextView) view).setGravity(Gravity.CENTER);
                    ((TextView) view).setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText3));
                    ((TextView) view).setTextSize(14);
                    ViewGroup.MarginLayoutParams textLP = new RecyclerView.LayoutParams(-1, -2);
                    textLP.topMargin = AndroidUtilities.dp(50);
                    textLP.bottomMargin = AndroidUtilities.dp(15);
                    view.setLayoutParams(textLP);
                    break;
                default:
                    view = new InvitationUserCell(mContext);
                    break;
            }

            return new RecyclerListView.Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only type-0 rows bind data, and position maps straight to mInviteUsers. The two text
            // rows are fully built in onCreateViewHolder.
            switch (holder.getItemViewType()) {
                case 0:
                    ((InvitationUserCell) holder.itemView).setUser(mInviteUsers.get(position));
                    break;
            }
        }

        @Override
        public int getItemViewType(int i) {
            if (mInviteUsers.isEmpty()) {
                return 2;
            }

            if (i == mInviteUsers.size()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Called as the app bar moves. Once it has moved at all, progress = (action bar height + |y|)
     * / app bar height, otherwise 0. Alpha is progress × 255, and from 0.75 the arrow and menu
     * text turn dark. With a 400px bar and 56px action bar, y = -244 gives 300/400 = 0.75, alpha
     * 191. The first pixel already yields 57/400, so the fade starts with a jump.
     */
    private class InvitationBehavior extends AppBarLayout.ScrollingViewBehavior {
        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            float y = Math.abs(dependency.getY());
            float offsetY = 0;
            if (y > 0) {
                offsetY = actionBar.getHeight() + y;
            }
            float percent = offsetY / dependency.getHeight();
            actionBar.setBackButtonColor(percent >= 0.75f ? Theme.getColor(Theme.key_windowBackgroundWhiteBlackText) : Color.WHITE);
            fillInvitaitonCodeView.setTextColor(percent >= 0.75f ? Theme.getColor(Theme.key_windowBackgroundWhiteBlackText) : Color.WHITE);

            actionBar.setBackgroundColor(Color.argb((int) (percent * 255),
                    Color.red(Theme.getColor(Theme.key_actionBarDefault)),
                    Color.green(Theme.getColor(Theme.key_actionBarDefault)),
                    Color.blue(Theme.getColor(Theme.key_actionBarDefault))));

            return super.onDependentViewChanged(parent, child, dependency);
        }
    }
}
