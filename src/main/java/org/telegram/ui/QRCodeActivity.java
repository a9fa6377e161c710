/*
 * Shows a QR code for a user or a chat, with the avatar and name above it, and lets the viewer
 * save or share a snapshot of the card. onFragmentCreate resolves the peer from the arguments,
 * subscribes to notifications and requests the code link. The reply, and any later reset reply, is
 * encoded by QrcodeUtils into a bitmap that createView's ImageView displays. For the signed-in
 * user's own code, the link is cached in UserConfig so createView can draw it right away. onResume
 * and the notification callback refresh the avatar, the name and the reset button's visibility;
 * onFragmentDestroy unsubscribes and recycles the bitmap.
 */
package org.telegram.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RoundStrokeDrawable;
import org.telegram.ui.utils.QrcodeUtils;

/**
 * Listens to NotificationCenter for avatar, name and chat-info changes, and handles clicks on the
 * save and share buttons.
 */
public class QRCodeActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate, View.OnClickListener {

    /**
     * At most one of currentUser and currentChat is set, according to which id came in the
     * arguments. Both are re-read from the MessagesController cache when updates arrive.
     */
    protected TLRPC.User currentUser;
    protected TLRPC.Chat currentChat;
    private AvatarDrawable avatarDrawable;
    /**
     * The bitmap shown in codeView. onFragmentDestroy recycles it, so it must not be used after
     * the fragment is gone.
     */
    private Bitmap currentCodeBitmap;

    /**
     * Peer ids read from the arguments. user_id takes priority, and 0 means absent. chat_id may be
     * negative, which getInputPeer routes differently.
     */
    private int user_id;
    private int chat_id;
    private BackupImageView avatarImage;
    private TextView nameView;
    private ImageView codeView;

    private FrameLayout contentContainer;
    private LinearLayout shareContainer;
    private LinearLayout saveContainer;
    /**
     * The "Reset" text item in the action bar, with menu id 1. For chats its visibility follows
     * the invite admin right.
     */
    private ActionBarMenuItem mResetButton;

    public QRCodeActivity() {}

    public QRCodeActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Both ids default to 0, so a bundle with neither key makes the creation fail below.
        user_id = arguments.getInt("user_id", 0);
        chat_id = arguments.getInt("chat_id", 0);
        // Returning false when the peer is not in the local cache stops the fragment from opening,
        // because no input peer could be built for the request.
        if (user_id != 0) {
            currentUser = MessagesController.getInstance(currentAccount).getUser(user_id);
            if (currentUser == null) {
                return false;
            }
        } else if (chat_id != 0) {
            currentChat = MessagesController.getInstance(currentAccount).getChat(chat_id);
            if (currentChat == null) {
                return false;
            }
        } else {
            return false;
        }
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.chatInfoDidLoad);
        // The request is sent before createView has run, so the reply may arrive before codeView
        // exists. The null check in the callback covers that case.
        final TLRPC.TL_account_getQrCode req = new TLRPC.TL_account_getQrCode();
        req.peer = getInputPeer();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                final TLRPC.TL_account_qrcode qrcode = (TLRPC.TL_account_qrcode) response;
                // The reply arrives off the UI thread, so config writes and view updates are
                // posted back to it.
                AndroidUtilities.runOnUIThread(() -> {
                    boolean self = user_id == UserConfig.getInstance(currentAccount).getClientUserId();
                    // The code is redrawn unless this is the own code and the link equals the
                    // cached one. In that case createView has already drawn it from UserConfig.
                    // Another peer's code is never cached and is always redrawn.
                    if (!self || UserConfig.getInstance(currentAccount).QRCodeLink == null || !UserConfig.getInstance(currentAccount).QRCodeLink.equals(qrcode.link)) {
                        if (self) {
                            // Persisting the own link lets a later opening of this screen show the
                            // code before the network replies.
                            UserConfig.getInstance(currentAccount).QRCodeLink = qrcode.link;
                            UserConfig.getInstance(currentAccount).saveConfig(false);
                        }
                        if (codeView != null) {
                            currentCodeBitmap = QrcodeUtils.encode(getParentActivity(), getScanUrl(qrcode.link), AndroidUtilities.dp(200));
                            codeView.setImageBitmap(currentCodeBitmap);
                        }
                    }
                });
            } else {
                // Failures are shown to the user through AlertsCreator with this fragment as the
                // host. No bitmap is drawn.
                AndroidUtilities.runOnUIThread(() -> AlertsCreator.processError(currentAccount, error, QRCodeActivity.this, req));
            }
        });
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Clearing the avatar drawable releases the image reference held by the BackupImageView.
        if (avatarImage != null) {
            avatarImage.setImageDrawable(null);
        }
        if (currentCodeBitmap != null) {
            currentCodeBitmap.recycle();
        }
        // Observers are removed for both notification ids added in onFragmentCreate. Otherwise the
        // NotificationCenter would keep calling a destroyed fragment.
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.updateInterfaces);
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.chatInfoDidLoad);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setCastShadows(false);
        actionBar.setTitle(LocaleController.getString("QRCode", R.string.QRCode));
        actionBar.setTitleCenter(true);
        actionBar.setAllowOverlayTitle(true);
        // Menu id 1 is matched in onItemClick below. The final argument is the item width.
        mResetButton = actionBar.createMenu().addTextItemWithWidth(1,LocaleController.getString("Reset", R.string.Reset), Theme.getColor("contactGrayText"),80);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // The id -1 comes from the back button set just above.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    resetQRCode();
                }
            }
        });
        FrameLayout contentView = new FrameLayout(context);
        fragmentView = contentView;

        ImageView backgroundView = new ImageView(context);
        backgroundView.setScaleType(ScaleType.CENTER_CROP);
        contentView.addView(backgroundView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Dark themes are detected by the localized built-in dark theme names, or by a name that
        // starts with "dark" after spaces are removed and case is lowered. For example, "Dark
        // Blue" becomes "darkblue". Those themes get a plain color instead of the picture.
        if (Theme.getCurrentThemeName().equals(LocaleController.getString("ThemeDark",R.string.ThemeDark)) || Theme.getCurrentThemeName().equals(LocaleController.getString("ThemeDarkBlue",R.string.ThemeDarkBlue)) || Theme.getCurrentThemeName().trim().replace(" ","").toLowerCase().startsWith("dark")){
            backgroundView.setImageDrawable(new ColorDrawable(Theme.getColor("windowBackgroundGrayNew")));
        }else {
            backgroundView.setImageResource(R.drawable.qr_code_bg_12);
        }

        contentContainer = new FrameLayout(context);
        avatarDrawable = new AvatarDrawable();
        View containerBGView = new View(context);
        RoundStrokeDrawable bgDrawable = new RoundStrokeDrawable(20);
        bgDrawable.getPaint().setColor(Color.WHITE);
        containerBGView.setBackground(bgDrawable);
        // The white rounded card starts 67dp down and is 350dp tall, so it spans 67 to 417dp. The
        // 100dp avatar at the top therefore overlaps the card's upper edge by 33dp.
        contentContainer.addView(containerBGView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, 350, Gravity.NO_GRAVITY, 0, 67, 0, 0));

        avatarImage = new BackupImageView(context);
        avatarImage.setStroke(3, Color.WHITE);
        avatarImage.setRoundRadius(AndroidUtilities.dp(50));
        contentContainer.addView(avatarImage, LayoutHelper.createFrame(100, 100, Gravity.CENTER_HORIZONTAL));

        nameView = new TextView(context);
        nameView.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        nameView.setTextColor(Color.BLACK);
        nameView.setLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // The name sits at 111dp, just below the avatar. It is kept to one ellipsized line so a
        // long name cannot push the code down.
        contentContainer.addView(nameView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 111, 0, 0));

        codeView = new ImageView(context);
        codeView.setBackgroundColor(Color.BLACK);
        // The 200dp square matches the dp(200) size passed to QrcodeUtils.encode. The black
        // background shows until a bitmap arrives.
        contentContainer.addView(codeView, LayoutHelper.createFrame(200, 200, Gravity.CENTER_HORIZONTAL, 0, 155, 0, 0));

        // For the own account a cached link is drawn at once. Otherwise the view stays blank until
        // the request made in onFragmentCreate, or a reset, returns.
        if (user_id == UserConfig.getInstance(currentAccount).getClientUserId() && !TextUtils.isEmpty(UserConfig.getInstance(currentAccount).QRCodeLink)) {
            currentCodeBitmap = QrcodeUtils.encode(getParentActivity(), getScanUrl(UserConfig.getInstance(currentAccount).QRCodeLink), AndroidUtilities.dp(200));
            codeView.setImageBitmap(currentCodeBitmap);
        }

        TextView scanTextView = new TextView(context);
        scanTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        scanTextView.setTextColor(Color.BLACK);
        scanTextView.setLines(1);
        scanTextView.setEllipsize(TextUtils.TruncateAt.END);
        scanTextView.setText(LocaleController.getString("ScanQRCode", R.string.ScanQRCode));
        contentContainer.addView(scanTextView, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 375, 0, 0));

        saveContainer = new LinearLayout(context);
        saveContainer.setOrientation(LinearLayout.VERTICAL);
        ImageView saveImageView = new ImageView(context);
        // MULTIPLY tints the icon with the theme's qr_code_text color, matching the label below
        // it.
        saveImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("qr_code_text"), PorterDuff.Mode.MULTIPLY));
        saveImageView.setScaleType(ScaleType.CENTER_CROP);
        saveImageView.setImageResource(R.drawable.personal_signature_12_save);
        saveContainer.addView(saveImageView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        TextView saveTextView = new TextView(context);
        saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        saveTextView.setTextColor(Theme.getColor("qr_code_text"));
        saveTextView.setText(LocaleController.getString("Save", R.string.Save));
        saveContainer.addView(saveTextView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 11, 0, 0));
        // The save and share buttons share the same 452dp top offset, placed at the left and right
        // edges. createQRImage relies on this row being the card's bottom.
        contentContainer.addView(saveContainer, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT, 41, 452, 0, 0));
        saveContainer.setOnClickListener(this);

        shareContainer = new LinearLayout(context);
        shareContainer.setOrientation(LinearLayout.VERTICAL);
        ImageView shareImageView = new ImageView(context);
        shareImageView.setColorFilter(new PorterDuffColorFilter(Theme.getColor("qr_code_text"), PorterDuff.Mode.MULTIPLY));
        shareImageView.setScaleType(ScaleType.CENTER_CROP);
        shareImageView.setImageResource(R.drawable.personal_signature_12_share);
        shareContainer.addView(shareImageView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        TextView shareTextView = new TextView(context);
        shareTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        shareTextView.setTextColor(Theme.getColor("qr_code_text"));
        shareTextView.setText(LocaleController.getString("Share", R.string.Share));
        shareContainer.addView(shareTextView, LayoutHelper.createLinear(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 0, 11, 0, 0));
        contentContainer.addView(shareContainer, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT, 0, 452, 37, 0));
        shareContainer.setOnClickListener(this);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);
        // The 38dp side margins center the card horizontally. createQRImage assumes this when it
        // computes the horizontal offset for the snapshot.
        scrollView.addView(contentContainer, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL, 38, 0, 38, 0));

        contentView.addView(scrollView, LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        return fragmentView;
    }

    @Override
    public void onResume() {
        // Each resume re-reads the peer from the cache and re-checks admin rights, picking up
        // changes made while other screens were in front.
        super.onResume();
        checkAndUpdateAvatar();
        checkAdminRights();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // The first argument is a bit mask. The avatar and name are refreshed when any of the
            // user-avatar, chat-avatar or name bits is set.
            int mask = (Integer)args[0];
            if ((mask & MessagesController.UPDATE_MASK_AVATAR) != 0 || (mask & MessagesController.UPDATE_MASK_CHAT_AVATAR) != 0 || (mask & MessagesController.UPDATE_MASK_NAME) != 0) {
                checkAndUpdateAvatar();
            }
        } else if (id == NotificationCenter.chatInfoDidLoad) {
            // Any chat-info load triggers a re-read of this fragment's chat_id from the cache,
            // even if the load was for a different chat. A cache miss keeps the old chat.
            TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chat_id);
            if (chat == null) {
                return;
            }
            currentChat = chat;
            checkAdminRights();
        }
    }

    private void checkAdminRights(){
        // The check applies only when the screen shows a chat, because user_id is 0 then. It also
        // waits for createView to have made the button. For a user's code the button stays
        // visible.
        if (mResetButton != null && user_id == 0 ){
            if (getCurrentChat() == null) return;
            if (ChatObject.canUserDoAdminAction(getCurrentChat(), ChatObject.ACTION_INVITE)){
                mResetButton.setVisibility(View.VISIBLE);
            }else {
                mResetButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Asks the server for a new code link for the same peer. The reply is handled exactly like the
     * first request in onFragmentCreate, including caching the link for the own account.
     */
    private void resetQRCode() {
        final TLRPC.TL_account_resetQrCode req = new TLRPC.TL_account_resetQrCode();
        req.peer = getInputPeer();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                final TLRPC.TL_account_qrcode qrcode = (TLRPC.TL_account_qrcode) response;
                AndroidUtilities.runOnUIThread(() -> {
                    boolean self = user_id == UserConfig.getInstance(currentAccount).getClientUserId();
                    if (!self || UserConfig.getInstance(currentAccount).QRCodeLink == null || !UserConfig.getInstance(currentAccount).QRCodeLink.equals(qrcode.link)) {
                        if (self) {
                            UserConfig.getInstance(currentAccount).QRCodeLink = qrcode.link;
                            UserConfig.getInstance(currentAccount).saveConfig(false);
                        }
                        if (codeView != null) {
                            currentCodeBitmap = QrcodeUtils.encode(getParentActivity(), getScanUrl(qrcode.link), AndroidUtilities.dp(200));
                            codeView.setImageBitmap(currentCodeBitmap);
                        }
                    }
                });
            } else {
                AndroidUtilities.runOnUIThread(() -> AlertsCreator.processError(currentAccount, error, QRCodeActivity.this, req));
            }
        });
    }

    /**
     * Returns null when both ids are 0. onFragmentCreate refuses to start in that case, so
     * requests always receive a peer.
     */
    private TLRPC.InputPeer getInputPeer() {
        TLRPC.InputPeer inputPeer = null;
        if (user_id != 0) {
            // The signed-in user is addressed as inputPeerSelf rather than through a cached user
            // entry.
            if (user_id == UserConfig.getInstance(currentAccount).getClientUserId()) {
                inputPeer = new TLRPC.TL_inputPeerSelf();
            } else {
                inputPeer = MessagesController.getInstance(currentAccount).getInputPeer(user_id);
            }
        } else if (chat_id != 0) {
            // A positive chat id is passed negated, which is how MessagesController.getInputPeer
            // tells chats apart from users. A negative chat id is first converted with
            // makeBroadcastId.
            if (chat_id > 0) {
                inputPeer = MessagesController.getInstance(currentAccount).getInputPeer(-chat_id);
            } else {
                inputPeer = MessagesController.getInstance(currentAccount).getInputPeer((int)AndroidUtilities.makeBroadcastId(chat_id));
            }

        }
        return inputPeer;
    }

    /**
     * Re-reads the current peer from the MessagesController cache before redrawing, so the latest
     * photo and name are used. A cache miss returns early and leaves the views unchanged.
     */
    private void checkAndUpdateAvatar() {
        if (currentUser != null) {
            TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(currentUser.id);
            if (user == null) {
                return;
            }
            currentUser = user;
        } else if (currentChat != null) {
            TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(currentChat.id);
            if (chat == null) {
                return;
            }
            currentChat = chat;
        }
        updateAvatar();
        updateName();
    }

    private void updateName() {
        TLRPC.User user = getCurrentUser();
        TLRPC.Chat chat = getCurrentChat();
        // The name stays null if neither peer is set, and setText(null) then clears the field.
        String name = null;
        if (user != null) {
            name = UserObject.getUserName(user);
        } else if (chat != null) {
            name = chat.title;
        }
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * The small photo is loaded as a 50_50 image, and avatarDrawable is shown as the placeholder
     * while it loads or when there is no photo. The parent object is the user or the chat that
     * owns the photo.
     */
    public void updateAvatar() {
        TLRPC.User user = getCurrentUser();
        TLObject parentObject = user;
        TLRPC.Chat chat = getCurrentChat();
        TLRPC.FileLocation photo = null;
        if (user != null) {
            if (user.photo != null) {
                photo = user.photo.photo_small;
            }
            avatarDrawable.setInfo(user);
        } else if (chat != null) {
            if (chat.photo != null) {
                photo = chat.photo.photo_small;
            }
            avatarDrawable.setInfo(chat);
            parentObject = chat;
        }

        if (avatarImage != null) {
            avatarImage.setImage(photo, "50_50", avatarDrawable, parentObject);
        }
    }

    public TLRPC.Chat getCurrentChat() {
        return currentChat;
    }

    public TLRPC.User getCurrentUser() {
        return currentUser;
    }

    @Override
    public void onClick(View v) {
        // Save writes the snapshot to the gallery with a toast. Share writes it without a toast
        // and then passes the file to a chooser.
        if (saveContainer == v) {
            createQRImage(true);
        } else if (shareContainer == v) {
            File qrImage = createQRImage(false);
            shareQRCode(qrImage);
        }
    }

    private void shareQRCode(File qrImage) {
        // A null file means the snapshot could not be made, for example before createView ran, so
        // no chooser is opened.
        if (qrImage == null) return ;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        // From API 24 on, file URIs cannot be handed to other apps, so a FileProvider content URI
        // with a read grant is used. If the provider lookup throws, it falls back to a plain file
        // URI.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getParentLayout().getContext(), "org.cloudchat.messengernew.provider", qrImage));
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(qrImage));
            }
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(qrImage));
        }
        // The result of request code 500 is not read anywhere in this class.
        startActivityForResult(Intent.createChooser(intent, LocaleController.getString("ShareFile", R.string.ShareFile)), 500);
    }

    /**
     * Renders the card onto a full-width bitmap with the background picture behind it and saves it
     * through AndroidUtilities.saveImageToGallery. The saved file is returned.
     */
    private File createQRImage(boolean needToast) {
        if (contentContainer == null || saveContainer == null) return null;
        // The container's height minus the button row's height is the row's 452dp top, so the
        // snapshot covers the avatar, name, code and caption and omits the save and share buttons.
        // The extra dp(38) is top padding. At density 2, for example, the height is 904 + 76 =
        // 980px.
        Bitmap bitmap = Bitmap.createBitmap(AndroidUtilities.displaySize.x, contentContainer.getHeight() - saveContainer.getHeight() + AndroidUtilities.dp(38), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The picture background is always used here, even when a dark theme shows a plain color
        // on screen.
        Drawable rectangle = getParentLayout().getContext().getResources().getDrawable(R.drawable.qr_code_bg_12);
        rectangle.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        rectangle.draw(canvas);
        // Shifts the card right by half the free width and down by the dp(38) padding. For
        // example, with a 1080px display and a 928px card, the shift is 76px.
        canvas.translate((AndroidUtilities.displaySize.x - contentContainer.getWidth()) / 2, AndroidUtilities.dp(38));
        contentContainer.draw(canvas);
        return AndroidUtilities.saveImageToGallery(this, bitmap, needToast);
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_actionBarDefault),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, Theme.key_windowBackgroundWhiteGrayText2),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, Theme.key_actionBarWhiteSelector),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, Theme.key_actionBarDefaultTitle),
        };
    }

    /**
     * Returns the link unchanged, so the QR code encodes exactly the link sent by the server.
     */
    private String getScanUrl(String deepLink){
        return deepLink;
    }
}
