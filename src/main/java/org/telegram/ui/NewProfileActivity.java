/*
 * Shows one user's profile as a two-part screen: a top section with a cover header, name, online
 * status, an expandable bio, and either action buttons or accept/reject buttons for a contact
 * request, stacked above a DiscoverView feed of type PROFILE for the same user. onFragmentCreate
 * resolves the user from the arguments, registers for notifications and starts loading the full
 * user; the loaded userInfo and later notifications all feed into updateContent, which refreshes
 * the views and decides which buttons to show. A ScrollContainer moves between state 0 (top
 * section shown) and state 1 (feed shown), and that state drives the action bar look, the back
 * button and video playback. Button taps either open other fragments or send add-contact,
 * accept/reject or unblock requests; server replies go back through
 * MessagesController.processUpdates. FromWhere bit flags, set by the caller, choose which privacy
 * switch in the user's details may refuse an add-contact request.
 */
package org.telegram.ui;

import static org.telegram.messenger.AndroidUtilities.dp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.DataQuery;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ActivityProfileCell;
import org.telegram.ui.Cells.UserProfileActionCell;
import org.telegram.ui.Cells.UserProfileHeader;
import org.telegram.ui.Cells.UserProfileNameCell;
import org.telegram.ui.Cells.UserProfileRequestCell;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.ScrollContainer;
import org.telegram.ui.Components.voip.VoIPHelper;
import org.telegram.ui.discover.DiscoverType;
import org.telegram.ui.discover.components.DiscoverView;
import org.telegram.ui.discover.video.VideoController;

/**
 * Fragment that also listens for NotificationCenter events and handles clicks on the bio and
 * activity cells through its own onClick.
 */
public class NewProfileActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    private UserProfileHeader mProfileHeader;
    private ViewGroup mBottomView;
    private ScrollContainer mScrollContainer;
    private ViewGroup mTopView;
    private UserProfileNameCell mProfileNameCell;
    private TextView mOnlineCell, mBioCell, mActivityCell;
    private UserProfileActionCell mProfileActionCell;
    private UserProfileRequestCell mProfileRequestCell;
    private View mDivider;
    /**
     * Key into DataQuery's friend notice sets; updateContent looks it up to find a pending contact
     * request, and the request cell is filled from it.
     */
    private long notice_id;

    /**
     * Zero means no user; onFragmentCreate then refuses to open and onFragmentDestroy skips its
     * teardown.
     */
    private int user_id;
    /**
     * For an encrypted dialog, the upper 32 bits of this id hold the encrypted chat id.
     */
    private long dialog_id;
    private boolean userBlocked;
    private boolean isBot;
    private boolean isSelf;
    private boolean playProfileAnimation;
    /**
     * Passed to MessagesController.getWay to fill the way field of the add-contact request, and
     * forwarded to FriendsVertifyActivity.
     */
    private int way_index, way_chat_id;
    /**
     * Bit set built from FromWhere constants; the default UNKNOWN matches none of the CHAT,
     * DISCOVER or BCARD checks in the add-contact handler, so no privacy switch is consulted
     * unless setFromWhere is called.
     */
    private int fromWhere = FromWhere.UNKNOWN;
    /**
     * Used only to measure the bio: its line count and line bottoms; its width is the display
     * width minus dp(40), matching the bio cell's 20dp left and right padding.
     */
    private StaticLayout mBioLayout;
    /**
     * Line count of mBioLayout; three or more lines make the bio collapsible and clickable.
     */
    private int mBiolineCount;
    /**
     * Whether the bio is expanded; flipped in onClick after both animations have been started.
     */
    private boolean isOpen;
    /**
     * mCloseText is the full bio followed by the "show less" label; mExpandText is the bio cut to
     * two lines followed by the "more" label.
     */
    private SpannableStringBuilder mCloseText, mExpandText;
    /**
     * Created lazily on the first bio toggle and reused for later animations.
     */
    private AccelerateDecelerateInterpolator mAccelerateDecelerateInterpolator;
    private LinearInterpolator mLinearInterpolator;
    private ActivityProfileCell mHeaderView;
    private DiscoverView mDiscoverView;
    private ActionBarMenu mActionMenu;
    private TLRPC.EncryptedChat currentEncryptedChat;
    private TLRPC.TL_userFull userInfo;
    private TLRPC.User user;
    private TLRPC.Chat currentChat;
    /**
     * Forwarded to UserProfileHeader when the view is built.
     */
    private boolean mNeedFloating = false;

    public NewProfileActivity() {
    }

    public NewProfileActivity(Bundle bundle) {
        super(bundle);
    }

    /**
     * Same as the bundle constructor, plus the floating flag later handed to the header.
     */
    public NewProfileActivity(Bundle bundle, boolean needFloating) {
        super(bundle);
        mNeedFloating = needFloating;
    }

    /**
     * Returns false, so the fragment is not shown, when the arguments hold no user_id or when the
     * user is neither cached in MessagesController nor present in userInfo.
     */
    @Override
    public boolean onFragmentCreate() {
        if ((user_id = arguments.getInt("user_id", 0)) == 0) {
            return false;
        }
        dialog_id = arguments.getLong("dialog_id", 0);
        way_index = arguments.getInt("way_index", 0);
        way_chat_id = arguments.getInt("way_chat_id", 0);
        notice_id = arguments.getLong("notice_id", 0);

        // Example: a dialog_id of 5L << 32 shifts down to 5, the encrypted chat id looked up here.
        if (dialog_id != 0) {
            currentEncryptedChat = MessagesController.getInstance(currentAccount).getEncryptedChat((int) (dialog_id >> 32));
        }
        if (way_chat_id != 0) {
            currentChat = MessagesController.getInstance(currentAccount).getChat(way_chat_id);
        }

        isSelf = UserConfig.getInstance(currentAccount).getClientUserId() == user_id;
        user = MessagesController.getInstance(currentAccount).getUser(user_id);
        // This fallback only helps when setUserInfo was called before the fragment was created,
        // because nothing else sets userInfo this early.
        if (user == null) {
            if (userInfo != null) {
                user = userInfo.user;
            }
        }
        if (user == null) {
            return false;
        }
        // Every observer added here is removed in onFragmentDestroy; the two lists must stay in
        // step or the fragment keeps receiving events after it is gone.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoad);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.blockedUsersDidLoad);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.botInfoDidLoad);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.userInfoDidLoad);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateUserCover);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateUserInfoDetails);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateContactRequest);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeChats);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.closeProfile);
        // blockedUsers is keyed by user id, so any index of 0 or more means the user is blocked.
        userBlocked = MessagesController.getInstance(currentAccount).blockedUsers.indexOfKey(user_id) >= 0;
        if (user.bot) {
            isBot = true;
            // Bots also get their bot info loaded, tied to this fragment's classGuid.
            DataQuery.getInstance(currentAccount).loadBotInfo(user.id, true, classGuid);
        }
        // The answer arrives as userInfoDidLoad, which didReceivedNotification stores in userInfo
        // before calling updateContent.
        MessagesController.getInstance(currentAccount).loadFullUser(user, classGuid, true);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        // Uses the same user_id guard as onFragmentCreate, so a fragment that never got a user
        // skips every removal below.
        if (user_id != 0) {
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoad);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.blockedUsersDidLoad);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.botInfoDidLoad);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.userInfoDidLoad);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateUserCover);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateUserInfoDetails);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateContactRequest);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeChats);
            NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.closeProfile);
            // Stops the full-user load started in onFragmentCreate so no late result reaches this
            // fragment.
            MessagesController.getInstance(currentAccount).cancelLoadFullUser(user_id);
            if (mProfileHeader != null) {
                mProfileHeader.clear();
            }
            // The feed exists only when createView has run, and it is released once, then set to
            // null.
            if (mBottomView != null) {
                if (mDiscoverView != null) {
                    mDiscoverView.release();
                    mDiscoverView = null;
                }
            }
            // VideoController is a shared singleton; it is released here, paused in onPause and
            // resumed in onResume and when state 1 is entered.
            VideoController.getInstance().release();
        }
    }

    @Override
    public void onActivityResultFragment(int requestCode, int resultCode, Intent data) {
        // Hands activity results to the header, which started the request.
        if (mProfileHeader != null) {
            mProfileHeader.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void saveSelfArgs(Bundle outState) {
        // The header writes its own path into the saved state so restoreSelfArgs can hand it back
        // after recreation.
        if (mProfileHeader != null) {
            mProfileHeader.putPath(outState);
        }
    }

    @Override
    public void restoreSelfArgs(Bundle args) {
        if (mProfileHeader != null) {
            mProfileHeader.getPath(args);
        }
    }

    @Override
    protected ActionBar createActionBar(Context context) {
        // The anonymous subclass only passes touches through to the default ActionBar handling.
        ActionBar actionBar = new ActionBar(context) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setBackButtonColor(Color.WHITE);
        if (isSelf) {
            actionBar.setTitle(LocaleController.getString("MyActivity", R.string.MyActivity));
        } else {
            actionBar.setTitle(LocaleController.getString("Activity", R.string.Activity));
        }
        actionBar.setTitleCenter(true);
        actionBar.setTitleColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        // The title starts invisible; the ScrollContainer listener shows it in state 1 and hides
        // it again in state 0.
        actionBar.getTitleTextView().setAlpha(0);
        actionBar.setCastShadows(false);
        // Not added to the fragment container; createView adds it last to its own root so it draws
        // above the scroll container.
        actionBar.setAddToContainer(false);
        actionBar.setAllowOverlayTitle(true);
        // The bar extends under the status bar only on Lollipop and later, and never on tablets.
        actionBar.setOccupyStatusBar(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AndroidUtilities.isTablet());
        return actionBar;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View createView(Context context) {
        Theme.createProfileResources(context);
        hasOwnBackground = true;
        // Id -1 is the back button: in state 1 with the feed scrolled down, it first scrolls the
        // feed to the top, and only a later press closes the screen. Id 0 is the "more" item that
        // updateContent adds for non-contacts.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    if (mScrollContainer.getState() == 1 && !mDiscoverView.isScrollTop()) {
                        mDiscoverView.scrollTop();
                    } else {
                        finishFragment();
                    }
                } else if (id == 0) {
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    args.putInt("chat_id", currentChat == null ? 0 : currentChat.id);
                    PersonalProfileActivity fragment = new PersonalProfileActivity(args);
                    fragment.setUserInfo(userInfo);
                    presentFragment(fragment);
                }
            }
        });
        mActionMenu = actionBar.createMenu();

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("whiteSection"));

        // Top section with hand-written measure and layout: the profile header takes whatever
        // height the other rows leave over, and the rows are stacked below it in a fixed order.
        mTopView = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);

                // Only the name, action and request cells are measured with the parent's specs;
                // the text rows get exact widths and fixed or capped heights below.
                measureChild(mProfileNameCell, widthMeasureSpec, heightMeasureSpec);
                if (mProfileActionCell.getVisibility() == View.VISIBLE) {
                    measureChild(mProfileActionCell, widthMeasureSpec, heightMeasureSpec);
                }
                if (mProfileRequestCell.getVisibility() == View.VISIBLE) {
                    measureChild(mProfileRequestCell, widthMeasureSpec, heightMeasureSpec);
                }

                // The online status line is capped at dp(20) high.
                mOnlineCell.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dp(20), MeasureSpec.AT_MOST));
                if (mBioCell.getVisibility() == View.VISIBLE) {
                    // While startOpenBio runs, or after it has run, the bio's layout params hold a
                    // positive animated height that is used here; before that the default params
                    // are not positive, so the collapsed height from getBioHeight applies.
                    int h = mBioCell.getLayoutParams().height;
                    if (h <= 0) {
                        h = getBioHeight();
                    }
                    mBioCell.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
                mActivityCell.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(dp(50), MeasureSpec.EXACTLY));

                // Space reserved for the bio is always getBioHeight, the collapsed height, not the
                // bio cell's measured height, so expanding the bio does not push the rows below;
                // the extra lines are revealed through the translations in startOpenAnim.
                int otherHeight = mProfileNameCell.getMeasuredHeight()
                        + mOnlineCell.getMeasuredHeight()
                        + mActivityCell.getMeasuredHeight()
                        + dp(4) + (mBioCell.getVisibility() == View.VISIBLE ? getBioHeight() + dp(16) : 0)
                        + (mProfileActionCell.getVisibility() == View.VISIBLE ? mProfileActionCell.getMeasuredHeight() : 0)
                        + (mProfileRequestCell.getVisibility() == View.VISIBLE ? mProfileRequestCell.getMeasuredHeight() : 0);
                // Header height is the leftover space plus dp(50), so the measured total below
                // always equals the given height plus dp(50). Example: with a height of 800 and
                // other rows adding up to 214, the header gets 800 - 214 + 50 = 636 and the
                // section is 850 high.
                int headerHeight = height - otherHeight + dp(50);
                mProfileHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
                // The divider is exactly one pixel high and spans the full width.
                mDivider.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                        otherHeight + headerHeight);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Rows are placed top to bottom at x = 0, each starting where the previous one
                // ends: header, name, dp(4) gap, online status, dp(16) gap, bio, then the action
                // or request cell, then the activity label.
                mProfileHeader.layout(0, 0, mProfileHeader.getMeasuredWidth(), mProfileHeader.getMeasuredHeight());

                int offset = mProfileHeader.getMeasuredHeight();
                mProfileNameCell.layout(0, offset, mProfileNameCell.getMeasuredWidth(), mProfileNameCell.getMeasuredHeight() + offset);

                offset = offset + mProfileNameCell.getMeasuredHeight() + dp(4);
                mOnlineCell.layout(0, offset, mOnlineCell.getMeasuredWidth(), mOnlineCell.getMeasuredHeight() + offset);

                if (mBioCell.getVisibility() == View.VISIBLE) {
                    // The dp(16) gap goes in only when the bio is shown; a hidden bio takes no
                    // space.
                    offset = offset + mOnlineCell.getMeasuredHeight() + dp(16);
                    mBioCell.layout(0, offset, mBioCell.getMeasuredWidth(), mBioCell.getMeasuredHeight() + offset);
                }
                if (mProfileActionCell.getVisibility() == View.VISIBLE) {
                    // The step past the row above uses the collapsed bio height, matching what
                    // onMeasure reserved, or the online line's height when there is no bio.
                    offset = offset + (mBioCell.getVisibility() == View.VISIBLE ? getBioHeight() : mOnlineCell.getMeasuredHeight());
                    mProfileActionCell.layout(0, offset, mProfileActionCell.getMeasuredWidth(), mProfileActionCell.getMeasuredHeight() + offset);
                }
                if (mProfileRequestCell.getVisibility() == View.VISIBLE) {
                    offset = offset + (mBioCell.getVisibility() == View.VISIBLE ? getBioHeight() : mOnlineCell.getMeasuredHeight());
                    mProfileRequestCell.layout(0, offset, mProfileRequestCell.getMeasuredWidth(), mProfileRequestCell.getMeasuredHeight() + offset);
                }
                // The activity label follows the request cell when it is visible, otherwise the
                // action cell's measured height is used.
                offset = offset + (mProfileRequestCell.getVisibility() == View.VISIBLE ? mProfileRequestCell.getMeasuredHeight() : mProfileActionCell.getMeasuredHeight());

                mActivityCell.layout(0, offset, mActivityCell.getMeasuredWidth(), mActivityCell.getMeasuredHeight() + offset);
                // The divider shares the activity label's top edge, so it draws as a line along
                // the label's top.
                mDivider.layout(0, offset, mDivider.getMeasuredWidth(), mDivider.getMeasuredHeight() + offset);
            }
        };
        // The header gets this fragment and the user id.
        mProfileHeader = new UserProfileHeader(context, this, user_id, mNeedFloating);
        mTopView.addView(mProfileHeader);

        mDivider = new View(context);
        mDivider.setBackgroundColor(Theme.getColor(Theme.key_graySection));
        mTopView.addView(mDivider);

        mProfileNameCell = new UserProfileNameCell(context);
        mProfileNameCell.setCurrentChat(currentChat);
        // Deleted or empty users only get a toast; for other users the edit button opens
        // ContactAddActivity, and on one's own profile it does nothing.
        mProfileNameCell.setOnEditButtonClickListener(() -> {
            if (user == null || user.deleted || user instanceof TLRPC.TL_userEmpty) {
                AlertsCreator.showSimpleToast(this, LocaleController.getString("CancellationAccountAlert", R.string.CancellationAccountAlert));
                return;
            }
            if (!isSelf) {
                Bundle args = new Bundle();
                args.putInt("user_id", user_id);
                presentFragment(new ContactAddActivity(args));
            }
        });
        mTopView.addView(mProfileNameCell);

        // Single centred line of status text, filled by updateOnlineState.
        mOnlineCell = new TextView(context);
        mOnlineCell.setPadding(dp(20), 0, dp(20), 0);
        mOnlineCell.setGravity(Gravity.CENTER_HORIZONTAL);
        mOnlineCell.setTextColor(Theme.getColor("userProfileOnlineText"));
        mOnlineCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        mTopView.addView(mOnlineCell);

        // Centred, ellipsized bio text; a click goes to onClick, which toggles expansion when
        // there are three or more lines.
        mBioCell = new TextView(context);
        mBioCell.setPadding(dp(20), 0, dp(20), 0);
        mBioCell.setGravity(Gravity.CENTER_HORIZONTAL);
        mBioCell.setEllipsize(TextUtils.TruncateAt.END);
        mBioCell.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        mBioCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        mBioCell.setOnClickListener(this);
        mTopView.addView(mBioCell);

        // Clicking this label scrolls the container down to the feed.
        mActivityCell = new TextView(context);
        mActivityCell.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        mActivityCell.setGravity(Gravity.CENTER);
        mActivityCell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mActivityCell.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        if (isSelf) {
            mActivityCell.setText(LocaleController.getString("MyActivity", R.string.MyActivity));
        } else {
            mActivityCell.setText(LocaleController.getString("Activity", R.string.Activity));
        }
        mActivityCell.setOnClickListener(this);
        mTopView.addView(mActivityCell);

        mProfileActionCell = new UserProfileActionCell(context);
        mTopView.addView(mProfileActionCell);
        // Button ids: 0 opens the profile details (or the editor on one's own profile), 1 calls
        // the user (or shows the QR code), 2 opens the chat (or saved messages), 5 adds the
        // contact, 6 unblocks, and the bot-link id opens the bot's web page. Deleted or empty
        // users can still use id 0, but every other id only shows a toast.
        mProfileActionCell.setOnButtonClickListener(id -> {
            if (id != 0 && (user == null || user.deleted || user instanceof TLRPC.TL_userEmpty)) {
                AlertsCreator.showSimpleToast(this, LocaleController.getString("CancellationAccountAlert", R.string.CancellationAccountAlert));
                return;
            }

            switch (id) {
                case 0: {
                    if (isSelf) {
                        presentFragment(new EditProfileActivity());
                    } else {
                        Bundle args = new Bundle();
                        args.putInt("user_id", user_id);
                        args.putInt("chat_id", currentChat != null ? currentChat.id : 0);
                        PersonalProfileActivity fragment = new PersonalProfileActivity(args);
                        fragment.setUserInfo(userInfo);
                        presentFragment(fragment);
                    }
                    break;
                }
                case 1: {
                    if (isSelf) {
                        Bundle args = new Bundle();
                        args.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
                        presentFragment(new QRCodeActivity(args));
                    } else {
                        // The user is looked up again, falling back to userInfo, because the cache
                        // may have changed since the fragment was created.
                        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                        if (user == null) {
                            if (userInfo != null) {
                                user = userInfo.user;
                            }
                        }
                        if (user != null) {
                            VoIPHelper.startCall(user, getParentActivity(), userInfo);
                        }
                    }
                    break;
                }
                case 2: {
                    if (isSelf) {
                        Bundle args = new Bundle();
                        args.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
                        presentFragment(new ChatActivity(args));
                        // On one's own profile this opens the chat with oneself and skips the
                        // checks below.
                        return;
                    }
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    if (user == null) {
                        if (userInfo != null) {
                            user = userInfo.user;
                        }
                    }
                    if (user == null) {
                        return;
                    }
                    if (user instanceof TLRPC.TL_userEmpty) {
                        return;
                    }
                    Bundle args = new Bundle();
                    args.putInt("user_id", user_id);
                    // checkCanOpenChat can refuse opening the chat, in which case nothing happens.
                    if (!MessagesController.getInstance(currentAccount).checkCanOpenChat(args, this)) {
                        return;
                    }

                    // This fragment stops listening for closeChats first, so the closeChats it
                    // posts next closes other chats without removing this profile from the stack
                    // through didReceivedNotification.
                    NotificationCenter.getInstance(currentAccount).removeObserver(NewProfileActivity.this, NotificationCenter.closeChats);
                    NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.closeChats);
                    presentFragment(new ChatActivity(args), true);
                    break;
                }
                case 5: {
                    TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
                    if (user == null) {
                        if (userInfo != null) {
                            user = userInfo.user;
                        }
                    }
                    if (user == null) {
                        return;
                    }
                    // Privacy switches come from userInfo.details.desc.data as JSON; a switch only
                    // refuses when it is present and false and its matching FromWhere bit is set.
                    // Example: with fromWhere = CHAT | DISCOVER (0x0C) and
                    // {"contacts_add_moment_enabled":false}, the DISCOVER clause matches and the
                    // request is refused.
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.details.desc.data)) {
                        if (FromWhere.is(fromWhere, FromWhere.CHAT) || FromWhere.is(fromWhere, FromWhere.DISCOVER) || FromWhere.is(fromWhere, FromWhere.BCARD)) {
                            try {
                                JSONObject object = new JSONObject(userInfo.details.desc.data);
                                if ((object.has("contacts_add_chats_enabled") && !object.getBoolean("contacts_add_chats_enabled") && FromWhere.is(fromWhere, FromWhere.CHAT))
                                        || (object.has("contacts_add_moment_enabled") && !object.getBoolean("contacts_add_moment_enabled") && FromWhere.is(fromWhere, FromWhere.DISCOVER))
                                        || (object.has("contacts_add_profile_enabled") && !object.getBoolean("contacts_add_profile_enabled") && FromWhere.is(fromWhere, FromWhere.BCARD))) {
                                    AlertsCreator.showSimpleToast(this, LocaleController.getString("AddContactRefused", R.string.AddContactRefused));
                                    return;
                                }
                            } catch (Exception e) {
                                FileLog.e(e);
                            }
                        }
                    }
                    TLRPC.TL_userscc_addContact req = new TLRPC.TL_userscc_addContact();
                    req.check = true;
                    req.id = MessagesController.getInstance(currentAccount).getInputUser(user);
                    req.comment = "";
                    req.way = MessagesController.getWay(way_index, way_chat_id);
                    // Final copy of the resolved user so the network callback can reload its full
                    // info.
                    final TLRPC.User contactUser = user;
                    // UI work in this callback is posted with runOnUIThread.
                    ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
                        if (error == null) {
                            TLRPC.Updates updates = (TLRPC.Updates) response;
                            ArrayList<TLRPC.Update> updatesList = new ArrayList<>();
                            // Each update is handled by type: a contact request reloads the full
                            // user, an empty contact request decides the UI on the main thread,
                            // and every other update is kept for processUpdates.
                            for (int i = 0; i < updates.updates.size(); i++) {
                                TLRPC.Update update = updates.updates.get(i);
                                if (update instanceof TLRPC.TL_updateContactRequest) {
                                    MessagesController.getInstance(currentAccount).loadFullUser(contactUser, classGuid, true);
                                } else if (update instanceof TLRPC.TL_updateContactRequestEmpty) {
                                    AndroidUtilities.runOnUIThread(() -> {
                                        TLRPC.TL_updateContactRequestEmpty empty = (TLRPC.TL_updateContactRequestEmpty) update;
                                        // When the other side has blocked this user, only a toast
                                        // is shown; with permissions set, the verification screen
                                        // opens with the same way data; with neither flag set,
                                        // nothing happens.
                                        if (empty.other_blocked) {
                                            AlertsCreator.showSimpleToast(this, LocaleController.getString("RefusesAdd", R.string.RefusesAdd));
                                        } else if (empty.permissions) {
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("user_id", user_id);
                                            bundle.putInt("way_index", way_index);
                                            bundle.putInt("way_chat_id", way_chat_id);
                                            presentFragment(new FriendsVertifyActivity(bundle));
                                        }
                                    });
                                } else {
                                    updatesList.add(update);
                                }
                            }
                            // The response's list is replaced with the kept updates, and
                            // processUpdates is called only when at least one update is left.
                            if (!updatesList.isEmpty()) {
                                updates.updates = updatesList;
                                MessagesController.getInstance(currentAccount).processUpdates(updates, false);
                            }
                        } else {
                            AndroidUtilities.runOnUIThread(() -> AlertsCreator.processError(currentAccount, error, this, req));
                        }
                    });
                    break;
                }
                case 6: {
                    // The result comes back as blockedUsersDidLoad, which switches the cell to the
                    // add-contact type with an animation.
                    MessagesController.getInstance(currentAccount).unblockUser(user_id);
                    break;
                }
                case UserProfileActionCell.CLICK_TYPE_BOT_LINK: {
                    // Works only when bot details were cached for this user; a blank first name
                    // becomes a single-space title.
                    TLRPC.BotAppDetails botAppDetails = ApplicationLoader.sCacheBotsDetail.get(user_id);
                    if (botAppDetails != null) {
                        String title = TextUtils.isEmpty(botAppDetails.first_name) ? " " : botAppDetails.first_name;
                        presentFragment(new WebviewActivity(botAppDetails.link, title, botAppDetails.bot_id, botAppDetails.photo
                                , botAppDetails.is_full_screen, botAppDetails.is_theme_light));
                    }
                    break;
                }
            }
        });
        // On one's own profile, and only when it is not a bot, the three buttons are relabelled as
        // saved messages, QR code and edit information, matching what ids 2, 1 and 0 do when
        // isSelf is true.
        if (isSelf && !isBot) {
            mProfileActionCell.getChatButton().setImageResource(R.drawable.personal_profile_messages);
            mProfileActionCell.getChatText().setText(LocaleController.getString("SavedMessages", R.string.SavedMessages));
            mProfileActionCell.getCallButton().setImageResource(R.drawable.personal_profile_code);
            mProfileActionCell.getCallText().setText(LocaleController.getString("QRCode", R.string.QRCode));
            mProfileActionCell.getMoreButton().setImageResource(R.drawable.personal_profile_editor);
            mProfileActionCell.getMoreText().setText(LocaleController.getString("EditInformation", R.string.EditInformation));
        }

        // Hidden until updateContent finds a pending request; checkShowAction keeps it and the
        // action cell from being shown together.
        mProfileRequestCell = new UserProfileRequestCell(context);
        mTopView.addView(mProfileRequestCell);
        mProfileRequestCell.setVisibility(View.GONE);
        mProfileRequestCell.setOnActionButtonClickListener(accept -> {
            TLRPC.TL_userscc_acceptContact request = new TLRPC.TL_userscc_acceptContact();
            request.id = MessagesController.getInstance(currentAccount).getInputUser(user_id);
            // One request type carries both answers; the accept flag picks the accepted or
            // rejected status object.
            request.accept = accept ? new TLRPC.TL_contactReqAccepted() : new TLRPC.TL_contactReqRejected();
            ConnectionsManager.getInstance(currentAccount).sendRequest(request, (response, error) -> {
                if (error == null) {
                    TLRPC.Updates res = (TLRPC.Updates) response;
                    MessagesController.getInstance(currentAccount).processUpdates(res, false);
                    AndroidUtilities.runOnUIThread(() -> {
                        // Rejecting closes the profile; accepting keeps it open, and the processed
                        // updates refresh the screen.
                        if (!accept) {
                            finishFragment();
                        }
                    });
                } else {
                    AndroidUtilities.runOnUIThread(() -> AlertsCreator.processError(currentAccount, error, this, request));
                }
            });
        });

        mBottomView = new FrameLayout(context);
        mBottomView.setBackgroundColor(Theme.getColor("homeBackgroundWhite"));
        mBottomView.setLayoutParams(LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Fades the action bar background in as the feed's first item scrolls under it. Example:
        // with the first item's top at -28 and a bar 56 high, scale is 0.5 and the alpha is 127.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scroll events can arrive when no action bar exists, so they are ignored.
                if (actionBar == null) return;
                View child = recyclerView.getChildAt(0);
                RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(child);
                if (holder != null) {
                    if (holder.getAdapterPosition() == 0) {
                        float scale = Math.abs(child.getTop()) * 1.f / actionBar.getMeasuredHeight();
                        // Clamped so that alpha never goes above 255 once the first item has moved
                        // a full bar height.
                        scale = scale > 1 ? 1 : scale;
                        actionBar.setBackgroundColor(Color.argb((int) (scale * 255),
                                Color.red(Theme.getColor(Theme.key_actionBarDefault)),
                                Color.green(Theme.getColor(Theme.key_actionBarDefault)),
                                Color.blue(Theme.getColor(Theme.key_actionBarDefault))));
                    }
                }
                // At either end of the list the fade is forced: fully opaque at the bottom end,
                // fully transparent at the top.
                if (dy > 0) {
                    if (!recyclerView.canScrollVertically(1)) {
                        actionBar.setBackgroundColor(Theme.getColor(Theme.key_actionBarDefault));
                    }
                } else if (dy < 0) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        actionBar.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        };
        // Profile header shown inside the feed; its avatar is refreshed together with the top
        // header.
        mHeaderView = new ActivityProfileCell(context, this, user_id);
        mDiscoverView = new DiscoverView.DiscoverViewBuilder(this)
                .discoverType(DiscoverType.PROFILE)
                .userId(user_id)
                .allowRefresh(false)
                .headerProfileView(mHeaderView)
                .loadingLayoutTopMargin(ActionBar.getCurrentActionBarHeight() + (Build.VERSION.SDK_INT >= 21 ? AndroidUtilities.statusBarHeight : 0))
                .onScrollListener(onScrollListener)
                .build();
        mBottomView.addView(mDiscoverView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Takes every touch except those on the feed in state 1. There the feed keeps the gesture
        // unless the finger moves down more than 5 px while the feed is at its top, which hands
        // the drag to the container so the top section can be pulled back.
        mScrollContainer = new ScrollContainer(context, mTopView, mBottomView) {
            int startY;
            boolean isPointerDown;

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (mScrollContainer.getState() == 1) {
                    Rect rect = new Rect();
                    mDiscoverView.getHitRect(rect);
                    if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                        int action = ev.getAction() & MotionEvent.ACTION_MASK;
                        // After a second finger goes down, no move is intercepted until a finger
                        // lifts or the gesture is cancelled, so pinch gestures stay with the feed.
                        if (action == MotionEvent.ACTION_POINTER_DOWN) {
                            isPointerDown = true;
                            return false;
                        } else if (action == MotionEvent.ACTION_DOWN) {
                            startY = (int) ev.getY();
                            return false;
                        } else if (action == MotionEvent.ACTION_MOVE) {
                            if (isPointerDown) {
                                return false;
                            }
                            // Positive when the finger has moved down since ACTION_DOWN.
                            float moveY = (int) ev.getY() - startY;
                            if (mDiscoverView != null) {
                                if (moveY > 5.0f && mDiscoverView.isScrollTop()) {
                                    // Dragging starts from the current y, so the container does
                                    // not jump by the 5 px already moved.
                                    mScrollContainer.setStartedTrackingY((int) ev.getY());
                                    return true;
                                }
                            }
                            return false;
                        } else if (action == MotionEvent.ACTION_UP
                                || action == MotionEvent.ACTION_CANCEL
                                || action == MotionEvent.ACTION_POINTER_UP) {
                            isPointerDown = false;
                            return false;
                        }
                    }
                }
                // Touches outside the feed, or in state 0, always go to the container, so the top
                // section's children never see them directly; the touch listener below passes taps
                // on to them by hand.
                return true;
            }
        };
        // Finds taps itself because the container intercepts them: a tap is a down and up with no
        // move beyond dp(3) on either axis, and it is passed by performClick to the first visible
        // child under the finger in the group that is currently shown.
        mScrollContainer.setOnTouchListener(new View.OnTouchListener() {
            int startX, startY;
            long time;
            boolean click;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mScrollContainer == null || mTopView == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    click = true;
                    startX = (int) event.getX();
                    startY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (click) {
                        if (Math.abs(event.getX() - startX) > dp(3) || Math.abs(event.getY() - startY) > dp(3)) {
                            click = false;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    long nowTime = SystemClock.elapsedRealtime();
                    // time is updated only when a tap is passed on, so a tap within 300 ms of the
                    // previous one is ignored.
                    if (nowTime - time > 300) {
                        if (click) {
                            time = nowTime;
                            ViewGroup group;
                            if (mScrollContainer.getState() == 1) {
                                group = mBottomView;
                            } else {
                                group = mTopView;
                            }
                            for (int i = 0; i < group.getChildCount(); i++) {
                                View child = group.getChildAt(i);
                                if (child.getVisibility() != View.VISIBLE) {
                                    continue;
                                }
                                Rect rect = new Rect();
                                child.getHitRect(rect);
                                // Maps container y into group y, assuming the group's bottom edge
                                // lines up with the container's bottom. Example: a group 1000 high
                                // in a container ending at 800 turns a touch at y 100 into 300.
                                boolean cl = rect.contains((int) event.getX(), (int) (event.getY() + group.getMeasuredHeight() - mScrollContainer.getBottom()));
                                if (cl) {
                                    // A plain view is clicked directly; a ViewGroup is searched
                                    // one level deeper.
                                    if (!(child instanceof ViewGroup)) {
                                        click = false;
                                        child.performClick();
                                        return true;
                                    }
                                    ViewGroup vp = (ViewGroup) child;
                                    // Children are checked last to first, so the one drawn on top
                                    // wins; only the parent's top offset is added, which fits
                                    // parents placed at x = 0.
                                    for (int j = vp.getChildCount() - 1; j >= 0; j--) {
                                        View childVp = vp.getChildAt(j);
                                        if (childVp.getVisibility() != View.VISIBLE) {
                                            continue;
                                        }
                                        Rect rectVp = new Rect();
                                        childVp.getHitRect(rectVp);
                                        rectVp.top = rect.top + rectVp.top;
                                        rectVp.bottom = rect.top + rectVp.bottom;
                                        cl = rectVp.contains((int) event.getX(), (int) (event.getY() + group.getMeasuredHeight() - mScrollContainer.getBottom()));
                                        if (cl) {
                                            click = false;
                                            childVp.performClick();
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    click = false;
                }
                // Returns false except when a tap was passed on, so the container's own touch
                // handling keeps running.
                return false;
            }
        });
        // Runs once after the first layout: the listener removes itself, then uses the action
        // bar's measured height as the offset at which the container changes state.
        actionBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                actionBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mScrollContainer.setStateChangeOffset(actionBar.getMeasuredHeight());
            }
        });
        mScrollContainer.setScrollListener((offset, state) -> {
            // State 1 (feed shown): themed back button, activity label hidden, bar title shown,
            // and the first media in the feed may start playing. State 0 restores the white back
            // button, shows the label, hides the title and stops video.
            if (state == 1) {
                actionBar.setBackButtonColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
                mActivityCell.setAlpha(0);
                actionBar.getTitleTextView().setAlpha(1f);

                mDiscoverView.tryAutoPlayFirstMeida();
                VideoController.getInstance().resume();
            } else if (state == 0) {
                actionBar.setBackButtonColor(Color.WHITE);
                mActivityCell.setAlpha(1);
                actionBar.getTitleTextView().setAlpha(0f);

                VideoController.getInstance().stop();
            }
        });
        frameLayout.addView(mScrollContainer, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // Added after the scroll container, so the bar draws above it.
        frameLayout.addView(actionBar);
        return fragmentView;
    }

    /**
     * Collapsed bio height: the bottom of the first two lines at most, plus dp(1.5). Examples: a
     * 1-line bio uses getLineBottom(0), a 5-line bio uses getLineBottom(1), and no measured bio
     * falls back to dp(40).
     */
    private int getBioHeight() {
        if (mBiolineCount > 0 && mBioLayout != null) {
            int bioHeight;
            if (mBiolineCount >= 3) {
                bioHeight = mBioLayout.getLineBottom(1);
            } else {
                bioHeight = mBioLayout.getLineBottom(mBiolineCount - 1);
            }
            return bioHeight + dp(1.5f);
        } else {
            return dp(40f);
        }
    }

    /**
     * Extra height revealed when the bio expands: the last line's bottom minus the second line's
     * bottom, plus dp(5). Example: five 20 px lines give 100 - 40 + 5 dp. Needs mBioLayout and at
     * least two lines; onClick only gets here with three or more.
     */
    private int getScrollHeight() {
        return mBioLayout.getLineBottom(mBiolineCount - 1) - mBioLayout.getLineBottom(1) + dp(5f);
    }

    @Override
    public void onResume() {
        // Refreshes everything on each return to the screen, which relies on the views built in
        // createView.
        updateContent();

        VideoController.getInstance().resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        VideoController.getInstance().stop();
    }

    /**
     * Rebuilds the bio from userInfo, or from the cached full user when none was loaded, and also
     * shows the application button when cached bot details carry a link.
     */
    private void updateBio() {
        TLRPC.TL_userFull userFull = userInfo == null
                ? MessagesController.getInstance(currentAccount).getUserFull(user_id) :
                userInfo;
        // The full user is also cached in LaunchActivity when that is the host activity.
        if (getParentActivity() instanceof LaunchActivity) {
            ((LaunchActivity) getParentActivity()).setBotCache(userFull);
        }

        TLRPC.BotAppDetails botAppDetails = ApplicationLoader.sCacheBotsDetail.get(user_id);
        if (botAppDetails != null && !TextUtils.isEmpty(botAppDetails.link) && mProfileActionCell != null) {
            this.mProfileActionCell.getApplicationButton().setVisibility(View.VISIBLE);
            this.mProfileActionCell.getApplicationText().setVisibility(View.VISIBLE);
        }

        // An empty or missing about hides the bio, so measure and layout skip it.
        if (userFull != null && !TextUtils.isEmpty(userFull.about)) {
            mBioCell.setVisibility(View.VISIBLE);
            mBioLayout = new StaticLayout(userFull.about, mBioCell.getPaint(),
                    AndroidUtilities.displaySize.x - dp(40), Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, true);
            mBiolineCount = mBioLayout.getLineCount();
            // A first pass counts lines of the plain text; when there are three or more and the
            // bio is collapsed, the layout is rebuilt with the "show less" label appended, and the
            // later line counts and expand heights come from that text.
            if (!isOpen && mBiolineCount >= 3) {
                String more = LocaleController.getString("More", R.string.MoreAction);
                String close = LocaleController.getString("ShowLess", R.string.ShowLess);

                mCloseText = SpannableStringBuilder.valueOf(userFull.about).append(close);
                mBioLayout = new StaticLayout(mCloseText, mBioCell.getPaint(),
                        AndroidUtilities.displaySize.x - dp(40), Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, true);
                mBiolineCount = mBioLayout.getLineCount();

                CharSequence openText = userFull.about.subSequence(0, Math.max(mBioLayout.getLineStart(1), mBioLayout.getLineEnd(1) - more.length()));
                mExpandText = SpannableStringBuilder.valueOf(openText).append(more);
                mBioCell.setText(mExpandText);
            } else if (isOpen && mBiolineCount >= 3) {
                // While expanded, the full text built on an earlier collapsed pass is shown again.
                mBioCell.setText(mCloseText);
            } else {
                mBioCell.setText(userFull.about);
            }
        } else {
            mBioCell.setVisibility(View.GONE);
        }
    }

    /**
     * Status text, checked in order: one's own profile shows online in the link color; three fixed
     * ids show the service notifications label; then support users, bots, and finally the
     * formatted last-seen status.
     */
    private void updateOnlineState() {
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        if (user == null) {
            if (userInfo != null) {
                user = userInfo.user;
            }
        }
        if (user == null) {
            return;
        }

        String status;

        if (user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            status = LocaleController.getString("Online", R.string.Online);
        } else if (user.id == 333000 || user.id == 777000 || user.id == 42777) {
            status = LocaleController.getString("ServiceNotifications", R.string.ServiceNotifications);
        } else if (MessagesController.isSupportUser(user)) {
            status = LocaleController.getString("SupportStatus", R.string.SupportStatus);
        } else if (isBot) {
            status = LocaleController.getString("Bot", R.string.Bot);
        } else {
            status = LocaleController.formatUserStatus(currentAccount, user);
        }
        // Text and color are set only when the status text differs from what is shown.
        if (!mOnlineCell.getText().equals(status)) {
            if (user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
                mOnlineCell.setTextColor(Theme.getColor("linkTextColor"));
            } else {
                mOnlineCell.setTextColor(Theme.getColor("userProfileOnlineText"));
            }
            mOnlineCell.setText(status);
        }
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // The mask decides what is refreshed: avatar bits update both headers, name bits the
            // name cell, status bits the online line.
            int mask = (Integer) args[0];
            if ((mask & MessagesController.UPDATE_MASK_AVATAR) != 0) {
                mProfileHeader.updateAvatar();
                if (mHeaderView != null) {
                    mHeaderView.updateAvatar();
                }
            }
            if ((mask & MessagesController.UPDATE_MASK_NAME) != 0) {
                mProfileNameCell.updateData(user_id);
            }
            if ((mask & MessagesController.UPDATE_MASK_STATUS) != 0) {
                updateOnlineState();
            }
        } else if (id == NotificationCenter.updateUserCover) {
            int userId = (int) args[0];
            if (userId == user_id) {
                mProfileHeader.updateCover();
            }
        } else if (id == NotificationCenter.updateUserInfoDetails) {
            // This event may arrive before createView has built the name cell, in which case it is
            // ignored.
            if (mProfileNameCell == null) return;

            int userId = (int) args[0];
            if (userId == user_id) {
                int flags = (int) args[1];
                // Either of the two lowest flag bits refreshes the name cell.
                if ((flags & 1) != 0 || (flags & 2) != 0) {
                    mProfileNameCell.updateData(user_id);
                }
            }
        } else if (id == NotificationCenter.userInfoDidLoad) {
            int uid = (int) args[0];
            if (uid == user_id) {
                // Stored for the fallbacks and the privacy check before everything is refreshed.
                userInfo = (TLRPC.TL_userFull) args[1];
                updateContent();
            }
        } else if (id == NotificationCenter.contactsDidLoad) {
            updateContent();
        } else if (id == NotificationCenter.closeChats) {
            // Both closeChats and closeProfile take this fragment off the stack; opening a chat
            // from case 2 first unsubscribes from closeChats to avoid this.
            removeSelfFromStack();
        } else if (id == NotificationCenter.blockedUsersDidLoad) {
            final boolean oldValue = userBlocked;
            userBlocked = MessagesController.getInstance(currentAccount).blockedUsers.indexOfKey(user_id) >= 0;
            // Only a change from blocked to unblocked acts, animating the action cell into its
            // add-contact form; becoming blocked is left to updateContent.
            if (oldValue != userBlocked && !userBlocked) {
                checkShowAction(true);
                mProfileActionCell.setType(5);
                mProfileActionCell.startAnimation(5);
            }
        } else if (id == NotificationCenter.updateContactRequest) {
            updateContent();
        } else if (id == NotificationCenter.closeProfile) {
            removeSelfFromStack();
        }
    }

    /**
     * Refreshes all views, then picks the button row. One's own profile keeps the row unchanged.
     * Contacts that are not bots get type 0. Support or verified users who are bots or not
     * contacts get type 1. Bots get the bot type. Other non-contacts get type 5 (block flag from
     * userBlocked) plus a "more" menu item, or the request cell when a notice is waiting or
     * rejected.
     */
    private void updateContent() {
        // Recomputed on every refresh because it depends on the current account's user id.
        isSelf = UserConfig.getInstance(currentAccount).getClientUserId() == user_id;
        mProfileHeader.updateCover();
        mProfileHeader.updateAvatar();
        if (mHeaderView != null) {
            mHeaderView.updateAvatar();
        }
        mProfileNameCell.updateData(user_id);
        updateBio();
        updateOnlineState();

        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
        if (user == null) {
            if (userInfo != null) {
                user = userInfo.user;
            }
        }
        if (user == null) {
            return;
        }

        final boolean isContact = ContactsController.getInstance(currentAccount).contactsDict.get(user_id) != null;
        TLRPC.TL_contactRequested request = DataQuery.getInstance(currentAccount).getFriendNoticeSetsById().get(notice_id);
        // True only for non-contacts whose notice is in a waiting or rejected state; such profiles
        // show the accept/reject cell instead of buttons.
        final boolean isDelete = !isContact && request != null && (request.statu instanceof TLRPC.TL_contactReqWaiting || request.statu instanceof TLRPC.TL_contactReqRejected);
        if (!isSelf) {
            if (isBot || !isContact) {
                if (!MessagesController.isSupportUser(user) && !user.verified) {
                    if (isBot) {
                        if (mActionMenu.getChildCount() > 0) {
                            mActionMenu.clearItems();
                        }
                        checkShowAction(true);
                        mProfileActionCell.setType(UserProfileActionCell.TYPE_BOT);
                    } else {
                        // The menu item is added only when missing, so repeated refreshes do not
                        // duplicate it.
                        if (mActionMenu.getItem(0) == null) {
                            mActionMenu.addItem(0, R.drawable.ic_ab_other);
                            AndroidUtilities.setButtonWord(mActionMenu.getItem(0), LocaleController.getString("More", R.string.More));
                        }
                        if (isDelete) {
                            checkShowAction(false);
                            mProfileRequestCell.updateData(notice_id);
                        } else {
                            if (userBlocked) {
                                checkShowAction(true);
                                mProfileActionCell.setType(5);
                                mProfileActionCell.setBlock(true);
                            } else {
                                checkShowAction(true);
                                mProfileActionCell.setType(5);
                                mProfileActionCell.setBlock(false);
                            }
                        }
                    }
                } else {
                    if (mActionMenu.getChildCount() > 0) {
                        mActionMenu.clearItems();
                    }
                    checkShowAction(true);
                    mProfileActionCell.setType(1);
                }
            } else {
                if (mActionMenu.getChildCount() > 0) {
                    mActionMenu.clearItems();
                }
                // Type and visibility are read before the cell is changed, so the animation plays
                // only when the cell was hidden or showed another type.
                final int old = mProfileActionCell.getType();
                final int visibility = mProfileActionCell.getVisibility();
                checkShowAction(true);
                mProfileActionCell.setType(0);
                if (visibility != View.VISIBLE || old != 0) {
                    mProfileActionCell.startAnimation(0);
                }
            }
        }
    }

    /**
     * true shows the action cell and hides the request cell; false does the opposite, so at most
     * one of them is visible after each call.
     */
    private void checkShowAction(boolean  isShow) {
        if (isShow) {
            if (mProfileActionCell.getVisibility() != View.VISIBLE) {
                mProfileActionCell.setVisibility(View.VISIBLE);
            }
            if (mProfileRequestCell.getVisibility() == View.VISIBLE) {
                mProfileRequestCell.setVisibility(View.GONE);
            }
        } else {
            if (mProfileActionCell.getVisibility() == View.VISIBLE) {
                mProfileActionCell.setVisibility(View.GONE);
            }
            if (mProfileRequestCell.getVisibility() != View.VISIBLE) {
                mProfileRequestCell.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The activity label scrolls to the feed over 200 ms.
        if (v == mActivityCell) {
            if (mScrollContainer != null) {
                mScrollContainer.scrollBottom(200);
            }
        } else if (v == mBioCell) {
            // Bios under three lines cannot be toggled.
            if (mBiolineCount < 3) return;
            if (isOpen) {
                // Collapsing moves the content back from -getScrollHeight to 0 while the bio
                // shrinks; expanding does the reverse. Example: with a scroll height of 60,
                // expanding translates from 0 to -60 and grows the bio by 60.
                startOpenAnim(-getScrollHeight(), 0);
                startOpenBio(false);
            } else {
                startOpenAnim(0, -getScrollHeight());
                startOpenBio(true);
            }
            // Flipped only after both animations have started, so each was given the target state
            // explicitly.
            isOpen = !isOpen;
        }
    }

    /**
     * Moves the name, online line and bio by the same offset over 100 ms, and scrolls the header
     * by it, so the area above the bio gives up the space the bio grows into.
     */
    private void startOpenAnim(float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(100);
        animator.addUpdateListener(valueAnimator -> {
            mOnlineCell.setTranslationY((float) valueAnimator.getAnimatedValue());
            mProfileNameCell.setTranslationY((float) valueAnimator.getAnimatedValue());
            mProfileHeader.scrollY((float) valueAnimator.getAnimatedValue());
            mBioCell.setTranslationY((float) valueAnimator.getAnimatedValue());
        });
        if (mLinearInterpolator == null) {
            mLinearInterpolator = new LinearInterpolator();
        }
        animator.setInterpolator(mLinearInterpolator);
        animator.start();
    }

    /**
     * Animates the bio's layout params height over 100 ms; once set, this positive height is what
     * onMeasure uses from then on. Example: a measured 40 with a scroll height of 60 runs 40 to
     * 100 when opening and 100 to 40 when closing.
     */
    private void startOpenBio(boolean isOpen) {
        int height = mBioCell.getMeasuredHeight();
        ValueAnimator animator = ValueAnimator.ofInt(height,
                isOpen ? getScrollHeight() + height : height - getScrollHeight()).setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When expanding, the full text goes in first so it shows as the cell grows; when
                // collapsing, the cut text goes in only at the end so the text does not cut off
                // mid-animation.
                if (isOpen) {
                    mBioCell.setText(mCloseText);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isOpen) {
                    mBioCell.setText(mExpandText);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation always ends with the collapsed text, whatever the
                // direction.
                mBioCell.setText(mExpandText);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(valueAnimator -> {
            mBioCell.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
            mBioCell.requestLayout();
        });
        if (mAccelerateDecelerateInterpolator == null) {
            mAccelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
        }
        animator.setInterpolator(mAccelerateDecelerateInterpolator);
        animator.start();
    }

    /**
     * When called before the fragment is created, onFragmentCreate and the lookups can fall back
     * to info.user.
     */
    public void setUserInfo(TLRPC.TL_userFull info) {
        userInfo = info;
    }

    /**
     * Bit set of FromWhere values; only the add-contact case reads it.
     */
    public void setFromWhere(int fromWhere) {
        this.fromWhere = fromWhere;
    }

    /**
     * Turns on the custom transition in onCustomTransitionAnimation.
     */
    public void setPlayProfileAnimation(boolean value) {
        playProfileAnimation = value;
    }


    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 101 is handled, and only when the user is in the MessagesController
        // cache; a granted first permission starts the call, otherwise the denial is reported.
        if (requestCode == 101) {
            final TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(user_id);
            if (user == null) {
                return;
            }

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                VoIPHelper.startCall(user, getParentActivity(), userInfo);
            } else {
                VoIPHelper.permissionDenied(getParentActivity(), null);
            }
        }
    }

    /**
     * With playProfileAnimation off it returns null. When opening, the whole view slides down from
     * one screen height above over 300 ms, with avatar and rows hidden, and they fade in over 500
     * ms after the slide. When closing, the view fades out over 500 ms.
     */
    @Override
    protected AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable callback) {
        if (playProfileAnimation) {
            AnimatorSet animatorSet = new AnimatorSet();
            if (isOpen) {
                animatorSet.setDuration(300);
                ArrayList<Animator> animators = new ArrayList<>();
                if (fragmentView != null) {
                    fragmentView.setTranslationY(-AndroidUtilities.displaySize.y);
                    animators.add(ObjectAnimator.ofFloat(fragmentView, "translationY", 0));
                }

                if (mProfileHeader != null)
                    mProfileHeader.getAvatarImage().setAlpha(0);
                if (mProfileNameCell != null)
                    mProfileNameCell.setAlpha(0);
                if (mOnlineCell != null)
                    mOnlineCell.setAlpha(0);
                if (mBioCell != null)
                    mBioCell.setAlpha(0);
                // The action cell is faded only when visible, matching the fade-in below.
                if (mProfileActionCell != null && mProfileActionCell.getVisibility() == View.VISIBLE)
                    mProfileActionCell.setAlpha(0);
                if (mActivityCell != null)
                    mActivityCell.setAlpha(0);

                animatorSet.playTogether(animators);
            } else {
                animatorSet.setDuration(500);
                ArrayList<Animator> animators = new ArrayList<>();
                if (fragmentView != null) {
                    animators.add(ObjectAnimator.ofFloat(fragmentView, "alpha", 0));
                }
                animatorSet.playTogether(animators);
            }

            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The transition callback runs first; the fade-in of the rows starts only on
                    // open.
                    callback.run();
                    if (isOpen) {
                        AnimatorSet animatorSet1 = new AnimatorSet();
                        animatorSet1.setDuration(500);
                        ArrayList<Animator> animators1 = new ArrayList<>();
                        if (mProfileHeader != null)
                            animators1.add(ObjectAnimator.ofFloat(mProfileHeader.getAvatarImage(), "alpha", 1));
                        if (mProfileNameCell != null)
                            animators1.add(ObjectAnimator.ofFloat(mProfileNameCell, "alpha", 1));
                        if (mOnlineCell != null)
                            animators1.add(ObjectAnimator.ofFloat(mOnlineCell, "alpha", 1));
                        if (mBioCell != null)
                            animators1.add(ObjectAnimator.ofFloat(mBioCell, "alpha", 1));
                        if (mProfileActionCell != null && mProfileActionCell.getVisibility() == View.VISIBLE)
                            animators1.add(ObjectAnimator.ofFloat(mProfileActionCell, "alpha", 1));
                        if (mActivityCell != null)
                            animators1.add(ObjectAnimator.ofFloat(mActivityCell, "alpha", 1));
                        animatorSet1.playTogether(animators1);
                        animatorSet1.setInterpolator(new AccelerateInterpolator());
                        animatorSet1.start();
                    }
                }
            });
            animatorSet.setInterpolator(new DecelerateInterpolator());
            // Started 50 ms later on the UI thread; the set is returned at once so the caller
            // holds it.
            AndroidUtilities.runOnUIThread(animatorSet::start, 50);
            return animatorSet;
        }
        return null;
    }

    /**
     * Theme colors for the screen background and the action bar's background, items, selector and
     * title.
     */
    @Override
    public ThemeDescription[] getThemeDescriptions() {
        ArrayList<ThemeDescription> themeDescriptions = new ArrayList<>();
        themeDescriptions.add(new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite));
        themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault));
        themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteGrayText2));
        themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarWhiteSelector));
        themeDescriptions.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle));

        return themeDescriptions.toArray(new ThemeDescription[0]);
    }

    /**
     * Source flags for how the profile was reached; each uses its own bit so they can be ORed into
     * one fromWhere.
     */
    public static class FromWhere {
        public static final int UNKNOWN = 0x01;
        public static final int P2P = 0x02;
        public static final int CHAT = 0x04;
        public static final int DISCOVER = 0x08;
        public static final int ADD_CONTACT = 0x10;
        public static final int BCARD = 0x20;
        public static final int USERNAME = 0x40;

        /**
         * True when any bit of where is set in source. Example: is(0x0C, DISCOVER) gives 0x08 > 0,
         * true; is(UNKNOWN, CHAT) gives 0, false.
         */
        public static boolean is(int source, int where) {
            return (source & where) > 0;
        }
    }
}
