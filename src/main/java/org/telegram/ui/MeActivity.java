/*
 * Builds and keeps current a scrollable screen for the signed-in account. It shows a header with
 * the user's avatar, name, phone and username, an account switcher, and a column of rows that open
 * other screens. onFragmentCreate subscribes to interface-update notifications and
 * onFragmentDestroy unsubscribes. createView builds the views; each onResume refills the header
 * text and asks the server for the recent bot app list. didReceivedNotification reruns the header
 * updaters that match the changed bits, and onClick sends each tap to a screen or to the help page
 * based on which view was tapped.
 */
package org.telegram.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.PhoneFormat.PhoneFormat;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.browser.Browser;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.ImageTextCell;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.SwitchAccountCell;

/**
 * Header views and rows are kept as fields so onClick can tell them apart by identity and the
 * update methods can refill them after createView has run.
 */
public class MeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    /**
     * The whole header row is both the container for the avatar and text and the click target that
     * opens the user's own profile.
     */
    private FrameLayout headContainer;
    private BackupImageView avatarImage;
    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView userNameTextView;
    private ImageTextCell saveCell;
    private ImageTextCell recentCell;
    private ImageTextCell inviteCodeCell;
    private ImageTextCell appCell;
    private ImageTextCell stickersCell;
    private ImageTextCell helpCell;
    private ImageTextCell settingsCell;
    /**
     * The QR icon in the header has its own click listener, so tapping it opens the QR screen
     * instead of the profile behind it.
     */
    private ImageView codeView;

    /**
     * Rebuilt on every updateUserData call and used as the placeholder while the avatar photo
     * loads.
     */
    private AvatarDrawable avatarDrawable;
    private SwitchAccountCell switchAccountCell;

    /**
     * Filled only by getBotApps on the UI thread and handed as this same list object to the bot
     * app list screen. Refreshes clear and refill it rather than replace it.
     */
    private List<TLRPC.BotAppDetails> botAppList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // updatePhone and updateUserData both check for missing views, so they do nothing visible
        // before createView. getBotApps sends a new request on every resume.
        updatePhone();
        updateUserData();
        getBotApps();
    }

    @Override
    public boolean onFragmentCreate() {
        // Must be paired with the removeObserver call in onFragmentDestroy, or the fragment would
        // keep receiving updates after it is gone.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        if (avatarImage != null) {
            // Drops the avatar drawable so the image view no longer holds the loaded picture once
            // the fragment is destroyed.
            avatarImage.setImageDrawable(null);
        }
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(0);
        actionBar.setCastShadows(false);
        actionBar.setBigTitle(true);
        actionBar.setTitle(LocaleController.getString("Me", R.string.Me));
        actionBar.setAllowOverlayTitle(true);

        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        headContainer = new FrameLayout(context);
        headContainer.setBackgroundDrawable(Theme.createSelectorWithBackgroundDrawable(Theme.getColor("whiteSection"), Theme.getColor("listSelectorSDK21")));
        // The header is a fixed 120dp tall row at full width.
        view.addView(headContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 120));
        headContainer.setOnClickListener(this);

        avatarImage = new BackupImageView(context);
        avatarImage.setRoundRadius(AndroidUtilities.dp(32));
        // Margins and gravity are mirrored for RTL locales, so the 64dp round avatar always sits
        // 15dp in from the start edge.
        headContainer.addView(avatarImage, LayoutHelper.createFrame(64, 64, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL,
                LocaleController.isRTL ? 0 : 15, 0, LocaleController.isRTL ? 15 : 0, 0));

        ImageView arrowView = new ImageView(context);
        arrowView.setImageResource(R.drawable.right_arrow);
        arrowView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("imageTextCell_valueImageColor"), PorterDuff.Mode.MULTIPLY));
        headContainer.addView(arrowView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL,
                LocaleController.isRTL ? 15 : 0, 0, LocaleController.isRTL ? 0 : 15, 0));

        codeView = new ImageView(context);
        codeView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("imageTextCell_valueTextColor"), PorterDuff.Mode.MULTIPLY));
        codeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        codeView.setImageResource(R.drawable.personal_profile_1_qr_code);
        codeView.setOnClickListener(this);
        AndroidUtilities.setButtonWord(codeView, LocaleController.getString("QRCode", R.string.QRCode));
        // The QR icon sits 40dp from the end edge, which keeps it clear of the arrow placed 15dp
        // from that edge.
        headContainer.addView(codeView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL,
                LocaleController.isRTL ? 40 : 0, 0, LocaleController.isRTL ? 0 : 40, 0));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The 91dp start margin is the 15dp avatar inset plus the 64dp avatar width plus a 12dp
        // gap, so the text column starts just past the avatar.
        headContainer.addView(layout, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL,
                LocaleController.isRTL ? 25 : 91, 0, LocaleController.isRTL ? 91 : 25, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextColor(Theme.getColor(Theme.key_actionBarDefaultTitle));
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        nameTextView.setLines(1);
        nameTextView.setMaxLines(1);
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        nameTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        nameTextView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        layout.addView(nameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));

        phoneTextView = new TextView(context);
        phoneTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        phoneTextView.setLines(1);
        phoneTextView.setMaxLines(1);
        phoneTextView.setSingleLine(true);
        phoneTextView.setEllipsize(TextUtils.TruncateAt.END);
        phoneTextView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText));
        phoneTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        layout.addView(phoneTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));

        userNameTextView = new TextView(context);
        userNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        userNameTextView.setLines(1);
        userNameTextView.setMaxLines(1);
        userNameTextView.setSingleLine(true);
        userNameTextView.setEllipsize(TextUtils.TruncateAt.END);
        // A fixed gray is used here instead of a theme color, so this text does not follow theme
        // changes.
        userNameTextView.setTextColor(0xff9e9e9e);
        userNameTextView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        layout.addView(userNameTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));

        View separatorCell = new View(context);
        // The linear layout and this spacer have no background, so the 8dp gap shows the scroll
        // view's gray background between the white sections.
        view.addView(separatorCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));

        switchAccountCell = new SwitchAccountCell(context);
        switchAccountCell.setAccountDelegate(new SwitchAccountCell.AccountDelegate() {
            @Override
            public void didSwitchAccount(int account) {
                SwitchAccountCell.AccountManager.switchToAccount(MeActivity.this, account);
            }

            @Override
            public void addNewAccount() {
                SwitchAccountCell.AccountManager.addNewAccountToDevice(MeActivity.this);
            }

            @Override
            public void logout(int account) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
                builder.setMessage(LocaleController.getString("AreYouSureLogout", R.string.AreYouSureLogout));
                builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
                builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), (dialogInterface, i) -> {
                    // Temporarily switch to the account being logged out, then return to the previous one
                    int selectAccount = UserConfig.selectedAccount;
                    SwitchAccountCell.AccountManager.switchToAccount(MeActivity.this, account, false);
                    MessagesController.getInstance(account).performLogout(1);
                    SwitchAccountCell.AccountManager.switchToAccount(MeActivity.this, selectAccount, true);
                });
                builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
                showDialog(builder.create());
            }
        });
        view.addView(switchAccountCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // With no device accounts, the switcher is hidden and the extra separator below it is
        // never added, so only one 8dp gap stays above the rows.
        if (SwitchAccountCell.AccountManager.getCurrentDevicesAccounts(false).size() <= 0) {
            switchAccountCell.setVisibility(View.GONE);
        } else {
            switchAccountCell.setVisibility(View.VISIBLE);
            separatorCell = new View(context);
            view.addView(separatorCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));
        }

        saveCell = new ImageTextCell(context);
        saveCell.setTextAndValueDrawableAndIcon(LocaleController.getString("SavedMessages", R.string.SavedMessages),
                context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.me_saved_messages,false);
        saveCell.setImagePadding(15);
        saveCell.setValueImagePadding(16);
        saveCell.setOnClickListener(this);
        // Saved messages gets 4dp of top padding and the app, stickers and help rows get 4dp of
        // bottom padding, which adds space at the edges of the group.
        saveCell.setPadding(0, AndroidUtilities.dp(4), 0, 0);
        view.addView(saveCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        recentCell = new ImageTextCell(context);
        recentCell.setTextAndValueDrawableAndIcon(LocaleController.getString("RecentCalls", R.string.RecentCalls),
                context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.me_recent_calls,false);
        recentCell.setImagePadding(15);
        recentCell.setValueImagePadding(16);
        recentCell.setOnClickListener(this);
        view.addView(recentCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        inviteCodeCell = new ImageTextCell(context);
        inviteCodeCell.setTextAndValueDrawableAndIcon(LocaleController.getString("RegisterInviteCode", R.string.RegisterInviteCode),
                context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.share_cloud_chat,false);
        inviteCodeCell.setImagePadding(15);
        inviteCodeCell.setValueImagePadding(16);
        inviteCodeCell.setOnClickListener(this);
        // The invite code row alone gets a gray SRC_ATOP tint, which recolors its icon.
        inviteCodeCell.setColorFilter(new PorterDuffColorFilter(Theme.getColor("contactGrayText"), PorterDuff.Mode.SRC_ATOP));
        view.addView(inviteCodeCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        appCell = new ImageTextCell(context);
        appCell.setTextAndValueDrawableAndIcon(LocaleController.getString("Application", R.string.Application),
                context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.homepage_bot,false);
        appCell.setImagePadding(15);
        appCell.setValueImagePadding(16);
        appCell.setOnClickListener(this);
        appCell.setPadding(0, 0, 0, AndroidUtilities.dp(4));
        view.addView(appCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));
        // Starts hidden. getBotApps shows it only when the server returns at least one app.
        appCell.setVisibility(View.GONE);

        stickersCell = new ImageTextCell(context);
        stickersCell.setTextAndValueDrawableAndIcon(LocaleController.getString("AttachSticker", R.string.AttachSticker),
                context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.me_stickers,false);
        stickersCell.setImagePadding(15);
        stickersCell.setValueImagePadding(16);
        stickersCell.setOnClickListener(this);
        stickersCell.setPadding(0, 0, 0, AndroidUtilities.dp(4));
        view.addView(stickersCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        helpCell = new ImageTextCell(context);
        helpCell.setTextAndValueDrawableAndIcon(LocaleController.getString("MeHelp", R.string.MeHelp),
                context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.me_help,false);
        helpCell.setImagePadding(15);
        helpCell.setValueImagePadding(16);
        helpCell.setOnClickListener(this);
        helpCell.setPadding(0, 0, 0, AndroidUtilities.dp(4));
        view.addView(helpCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        separatorCell = new View(context);
        view.addView(separatorCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 8));

        settingsCell = new ImageTextCell(context);
        settingsCell.setTextAndValueDrawableAndIcon(LocaleController.getString("Settings", R.string.Settings),
                context.getResources().getDrawable(R.drawable.right_arrow), R.drawable.me_settings, false);
        settingsCell.setImagePadding(15);
        settingsCell.setValueImagePadding(16);
        settingsCell.setOnClickListener(this);
        view.addView(settingsCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 64));

        ScrollView scrollView = new ScrollView(context) {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                // A touch outside the expanded account switcher collapses it
                if (ev.getAction() == MotionEvent.ACTION_DOWN && switchAccountCell != null
                        && !AndroidUtilities.isTouchPointInView(switchAccountCell, (int) ev.getRawX(), (int) ev.getRawY())) {
                    if (switchAccountCell.isExpand()) {
                        switchAccountCell.closeAll();
                        return true;
                    }
                }
                return super.onInterceptTouchEvent(ev);
            }
        };
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);
        // This gray is the color that shows through the 8dp separators.
        scrollView.setBackgroundColor(Theme.getColor("windowBackgroundGrayNew"));
        scrollView.addView(view, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        // BaseFragment keeps the root view in fragmentView, and getThemeDescriptions reads it from
        // there.
        fragmentView = scrollView;

        return fragmentView;
    }

    private void getBotApps() {
        TLRPC.CC_apps_getRecentApps req = new TLRPC.CC_apps_getRecentApps();
        // The saved hash is sent with the request. When the response carries a different hash,
        // that hash is stored and saved, so the next request sends the new one.
        req.hash = UserConfig.getInstance(currentAccount).botAppsHash;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (TLObject response, TLRPC.TL_error error) -> {
            if (response instanceof TLRPC.CC_apps_recentApps) {
                TLRPC.CC_apps_recentApps bots = (TLRPC.CC_apps_recentApps) response;
                if (bots.hash != UserConfig.getInstance(currentAccount).botAppsHash) {
                    UserConfig.getInstance(currentAccount).botAppsHash = bots.hash;
                    UserConfig.getInstance(currentAccount).saveConfig(false);
                }
                // The list and the row's visibility are changed only inside runOnUIThread, so the
                // list is never changed from the network callback thread.
                AndroidUtilities.runOnUIThread(() -> {
                    // Clear followed by addAll keeps the same list object that may already have
                    // been passed to the bot app list screen.
                    botAppList.clear();
                    botAppList.addAll(bots.apps);
                    appCell.setVisibility(botAppList.isEmpty() ? View.GONE : View.VISIBLE);
                });
            } else {
                // Any response that is not a recent-apps result, an error included, hides the app
                // row. The previous list contents are left as they are.
                AndroidUtilities.runOnUIThread(() -> appCell.setVisibility(View.GONE));
            }

        });
    }


    private void updateUserData() {
        // If the user object has not been loaded, the method returns early and the header keeps
        // its earlier text and avatar.
        TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(UserConfig.getInstance(currentAccount).getClientUserId());
        if (user == null) {
            return;
        }

        if (userNameTextView != null) {
            // A non-empty username is shown with an "@" prefix. An empty or null one hides the
            // line entirely, so no blank row is left.
            if (!TextUtils.isEmpty(user.username)) {
                if (userNameTextView.getVisibility() != View.VISIBLE) {
                    userNameTextView.setVisibility(View.VISIBLE);
                }
                userNameTextView.setText("@" + user.username);
            } else {
                userNameTextView.setVisibility(View.GONE);
            }
        }

        if (nameTextView != null) {
            nameTextView.setText(ContactsController.formatName(user.first_name, user.last_name));
        }

        TLRPC.FileLocation photo = null;
        TLRPC.FileLocation photoBig = null;
        // The small photo is drawn in the header. The big one is only used to check whether the
        // photo viewer is showing it, and while it is, the header avatar is hidden.
        if (user.photo != null) {
            photo = user.photo.photo_small;
            photoBig = user.photo.photo_big;
        }

        avatarDrawable = new AvatarDrawable(user, true);

        if (avatarImage != null) {
            avatarImage.setImage(photo, "50_50", avatarDrawable, user);
            avatarImage.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
        }
    }

    private void updatePhone() {
        if (phoneTextView == null) {
            return;
        }
        // The phone comes from UserConfig's current user, while updateUserData reads the user from
        // MessagesController.
        TLRPC.User user = UserConfig.getInstance(currentAccount).getCurrentUser();
        String phoneText;
        // A null or empty phone falls back to the localized unknown-number text.
        if (user != null && !(user.phone == null || user.phone.length() == 0)) {
            phoneText = PhoneFormat.getInstance().format("+" + user.phone);
        } else {
            phoneText = LocaleController.getString("NumberUnknown", R.string.NumberUnknown);
        }
        // Every dash becomes a space. For example, a formatted "555-0100" is shown as "555 0100".
        // The replacement also runs on the fallback text.
        phoneTextView.setText(phoneText.replace("-"," "));
    }


    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // args[0] is treated as an Integer bit mask. An avatar or name bit refreshes the
            // header, the phone bit refreshes the phone line, and one mask can trigger both.
            int mask = (Integer)args[0];
            if ((mask & MessagesController.UPDATE_MASK_AVATAR) != 0 || (mask & MessagesController.UPDATE_MASK_NAME) != 0) {
                updateUserData();
            }
            if ((mask & MessagesController.UPDATE_MASK_PHONE) != 0) {
                updatePhone();
            }
        }
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // Lists the views and theme keys that should be recolored when the theme changes: the root
        // view's background and the action bar's background, items, selector and title.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarWhiteSelector),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle)
        };
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity. Taps on any view not listed here, such as the arrow,
        // which has no listener, do nothing.
        if (v == headContainer) {
            Bundle bundle = new Bundle();
            // Both the profile and QR screens receive the signed-in user's own id under "user_id".
            bundle.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
            NewProfileActivity fragment = new NewProfileActivity(bundle);
            fragment.setUserInfo(MessagesController.getInstance(currentAccount).getUserFull(UserConfig.getInstance(currentAccount).getClientUserId()));
            presentFragment(fragment);
        } else if (v == saveCell) {
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
            // The saved messages row opens a chat keyed by the user's own id.
            presentFragment(new ChatActivity(bundle));
        } else if (v == recentCell) {
            presentFragment(new CallLogActivity());
        } else if (v == inviteCodeCell) {
            presentFragment(new MyInvitationCodeActivity());
        } else if (v == appCell) {
            // The screen receives botAppList itself, which holds whatever the latest getBotApps
            // response put in it.
            presentFragment(new BotAppListActivity(botAppList));
        } else if (v == stickersCell) {
            presentFragment(new StickersActivity(0));
        } else if (v == settingsCell) {
            presentFragment(new SettingsInerActivity());
        } else if (v == codeView){
            Bundle bundle = new Bundle();
            bundle.putInt("user_id", UserConfig.getInstance(currentAccount).getClientUserId());
            presentFragment(new QRCodeActivity(bundle));
        } else if (v == helpCell) {
            // The help link takes its language from the current locale's short name: "zh_cn"
            // appends "zhCn", "zh_tw" appends "zhTw", and any other locale appends "en".
            StringBuilder url = new StringBuilder();
            LocaleController.LocaleInfo localeInfo = LocaleController.getInstance().getCurrentLocaleInfo();
            url.append("https://www.messenger-help.example/help.html?lang=");
            if (localeInfo.shortName.equals("zh_cn")) {
                url.append("zhCn");
            } else if (localeInfo.shortName.equals("zh_tw")) {
                url.append("zhTw");
            } else {
                url.append("en");
            }
            Browser.openUrl(getParentActivity(), url.toString());
        }
    }
}
