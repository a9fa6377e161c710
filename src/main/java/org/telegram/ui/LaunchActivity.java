/*
 * Hosts the app as one Activity: an ActionBarLayout of fragments inside a DrawerLayoutContainer,
 * with a three-tab bottom bar laid over it. onCreate shows the home when the selected account is
 * activated and the login screen otherwise. showHome and selectTab replace the whole fragment
 * stack with a tab root, and updateBottomBar, run each time a fragment is shown, displays the bar
 * only while that root is on top. Logout and Discover-setting notifications switch accounts,
 * return to login or refresh the bar, and gallery results are copied into the cache off the UI
 * thread for the Discover publish screen.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureConfig;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.DrawerLayoutContainer;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.discover.DiscoverActivity;
import org.telegram.ui.discover.DiscoverPublishActivity;
import org.telegram.ui.discover.DiscoverViewCache;
import org.telegram.ui.discover.Publish;
import org.telegram.ui.discover.api.DisocverCommentRequest;
import org.telegram.ui.discover.api.FileType;
import org.telegram.ui.discover.api.PermissionType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LaunchActivity extends Activity implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Static, so it outlives a recreated Activity; onCreate clears it before handing it to the
     * layout.
     */
    private static final ArrayList<BaseFragment> mainFragmentsStack = new ArrayList<>();
    /**
     * Process-wide, so the Discover comment check and view cache start once per process, not on
     * every showHome.
     */
    private static boolean signedInAppStarted;

    private ActionBarLayout actionBarLayout;
    protected DrawerLayoutContainer drawerLayoutContainer;
    private LinearLayout bottomBar;
    /**
     * 0 is Discover, 1 Contacts and 2 Me; the same index picks the bar child and the title.
     */
    private int currentTab;
    /**
     * The root presented by the last selectTab; updateBottomBar compares the top fragment against
     * it by reference.
     */
    private BaseFragment tabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so code reached during creation can find this Activity
        // through ApplicationLoader.
        ApplicationLoader.mActivity = new WeakReference<>(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AndroidUtilities.checkDisplaySize(this);

        actionBarLayout = new ActionBarLayout(this);
        drawerLayoutContainer = new DrawerLayoutContainer(this);
        drawerLayoutContainer.setId(0);
        drawerLayoutContainer.setParentActionBarLayout(actionBarLayout);
        createBottomBar();
        // Every shown fragment re-runs updateBottomBar, so pushing any screen over a tab root
        // hides the bar and popping back shows it again.
        actionBarLayout.setOnFragmentShownListener(this::updateBottomBar);
        setContentView(drawerLayoutContainer);

        // Observes every account slot, not just the selected one; didReceivedNotification checks
        // the account itself.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.appDidLogout);
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.updateDiscoverSetting);
        }
        mainFragmentsStack.clear();
        actionBarLayout.init(mainFragmentsStack);
        // An activated client goes straight to its home; otherwise login is presented for the
        // selected account.
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            showHome();
        } else {
            presentFragment(new LoginV2Activity(UserConfig.selectedAccount));
        }
    }

    /** Opens the signed-in account's home in place of everything on the stack. */
    public void showHome() {
        // Contacts are loaded each time the home opens, including after an account switch.
        ContactsController.getInstance(UserConfig.selectedAccount).loadContacts();
        if (!signedInAppStarted) {
            signedInAppStarted = true;
            DisocverCommentRequest.getInstance().check();
            DiscoverViewCache.init(this);
        }
        // Keeps the last tab, except that Discover falls back to Contacts while the account's
        // discoverEnable is off: currentTab 0 with Discover off gives tab 1, and currentTab 2
        // stays 2.
        selectTab(currentTab == 0 && !MessagesController.getInstance(UserConfig.selectedAccount).discoverEnable ? 1 : currentTab);
    }

    /** The home's bottom bar: Discover (while the account's Moments switch is on), Contacts and Me, each a tab root; it shows while a tab root is on top. */
    private void createBottomBar() {
        bottomBar = new LinearLayout(this);
        bottomBar.setBackgroundColor(Theme.getColor("navigationBarBackground"));
        // This order must match selectTab's index mapping and the values of currentTab.
        String[] titles = {LocaleController.getString("Discover", R.string.Discover), LocaleController.getString("Contacts", R.string.Contacts), LocaleController.getString("Me", R.string.Me)};
        for (int a = 0; a < titles.length; a++) {
            final int tab = a;
            TextView tabView = new TextView(this);
            tabView.setText(titles[a]);
            tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tabView.setGravity(Gravity.CENTER);
            tabView.setOnClickListener(v -> {
                // Tapping the current tab does nothing, so its stack isn't rebuilt.
                if (tab != currentTab) {
                    selectTab(tab);
                }
            });
            // Zero width with weight 1 splits the bar equally among the tabs that are visible.
            bottomBar.addView(tabView, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
        }
        bottomBar.setVisibility(View.GONE);
        // Added to the container, not to the fragment layout, so it stays in place while fragments
        // change.
        drawerLayoutContainer.addView(bottomBar, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 50, Gravity.BOTTOM));
    }

    /** Opens the tab's root in place of everything on the stack. */
    private void selectTab(int tab) {
        currentTab = tab;
        // A new root is made on each selection, so no earlier tab instance is reused.
        tabFragment = tab == 0 ? new DiscoverActivity() : tab == 1 ? new ContactsActivity() : new MeActivity();
        // Clears the stack first, so the new root is its only fragment.
        actionBarLayout.removeAllFragments();
        presentFragment(tabFragment);
    }

    private void updateBottomBar() {
        // True only when the exact tabFragment object is on top, not another instance of the same
        // class.
        boolean tabRoot = tabFragment != null && actionBarLayout.getLastFragment() == tabFragment;
        // The 50 dp bottom margin set next matches the bar's 50 dp height, so content doesn't sit
        // under the bar; 0 gives pushed screens the full height.
        bottomBar.setVisibility(tabRoot ? View.VISIBLE : View.GONE);
        ((FrameLayout.LayoutParams) actionBarLayout.getLayoutParams()).bottomMargin = tabRoot ? AndroidUtilities.dp(50) : 0;
        actionBarLayout.requestLayout();
        // The Discover tab is hidden rather than removed, so child indices still match currentTab.
        bottomBar.getChildAt(0).setVisibility(MessagesController.getInstance(UserConfig.selectedAccount).discoverEnable ? View.VISIBLE : View.GONE);
        for (int a = 0; a < bottomBar.getChildCount(); a++) {
            ((TextView) bottomBar.getChildAt(a)).setTextColor(Theme.getColor(a == currentTab ? "navigationBarSelector" : "descriptionTextColor"));
        }
    }

    /** Keeps the bot's app that came with its full user, for its profile's Application button. */
    public void setBotCache(TLRPC.TL_userFull userFull) {
        // Needs the user and its bot_app, or the cache is left unchanged; entries are keyed by
        // user id, so a later call for the same bot replaces the entry.
        if (userFull != null && userFull.user != null && userFull.bot_app != null) {
            ApplicationLoader.sCacheBotsDetail.put(userFull.user.id, userFull.bot_app);
        }
    }

    public void presentFragment(BaseFragment fragment) {
        actionBarLayout.presentFragment(fragment);
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only a logout of the selected account changes screens; logouts of other accounts are
        // ignored.
        if (id == NotificationCenter.appDidLogout && account == UserConfig.selectedAccount) {
            // Switches to the lowest-numbered slot that is still activated.
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                if (UserConfig.getInstance(a).isClientActivated()) {
                    UserConfig.selectedAccount = a;
                    UserConfig.getInstance(0).saveConfig(false);
                    showHome();
                    return;
                }
            }
            // With no activated account left, the stack is cleared and login is shown for the slot
            // that just logged out.
            actionBarLayout.removeAllFragments();
            presentFragment(new LoginV2Activity(UserConfig.selectedAccount));
        } else if (id == NotificationCenter.updateDiscoverSetting && account == UserConfig.selectedAccount) {
            // Re-runs updateBottomBar, so the Discover tab appears or disappears at once.
            updateBottomBar();
        }
    }

    /** A viewed link of the app's own (a scanned QR code) while an account is signed in: opens the profile of the user it belongs to. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only on a VIEW intent with data while the selected account is signed in; the full
        // link string is sent for the server to resolve.
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null && UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            // Captured so the reply goes to the account that sent the request, even if the
            // selection changes in the meantime.
            final int account = UserConfig.selectedAccount;
            final TLRPC.TL_account_resolveQrCode req = new TLRPC.TL_account_resolveQrCode();
            req.link = intent.getDataString();
            ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    // The error is shown over whichever fragment is on top when the reply arrives.
                    AlertsCreator.processError(account, error, actionBarLayout.getLastFragment(), req);
                    return;
                }
                TLRPC.User user = (TLRPC.User) response;
                // The user is stored before NewProfileActivity opens, because that screen receives
                // only the id.
                MessagesController.getInstance(account).putUser(user, false);
                Bundle args = new Bundle();
                args.putInt("user_id", user.id);
                presentFragment(new NewProfileActivity(args));
            }));
        }
    }

    @Override
    protected void onDestroy() {
        // Mirrors onCreate's registrations for every slot.
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.appDidLogout);
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.updateDiscoverSetting);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        actionBarLayout.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume, so ApplicationLoader refers to the Activity now in front.
        ApplicationLoader.mActivity = new WeakReference<>(this);
        actionBarLayout.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        actionBarLayout.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks are handled here and not forwarded; a cancelled pick or one without data
        // does nothing.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            if (resultCode == RESULT_OK && data != null) {
                openDiscoverPublish(data);
            }
            return;
        }
        // Every other result goes to the fragments through the layout.
        actionBarLayout.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The gallery's result: copies the picked files into the cache (off the UI thread) and opens
     * the publish screen with them. The first pick decides photos or a video; photos (at most 9)
     * or the one video go in, picks of the other kind are left out.
     */
    private void openDiscoverPublish(Intent data) {
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clipData = data.getClipData();
        // A multiple selection arrives as ClipData; a single pick may arrive only through getData.
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Obtained on the UI thread and then used by the background task.
        ContentResolver resolver = getContentResolver();
        Utilities.globalQueue.postRunnable(() -> {
            Publish publish = new Publish();
            // The publish permission is read from the account selected when the task runs.
            publish.setPermissionType(PermissionType.getPermissionType(MessagesController.getInstance(UserConfig.selectedAccount).discoverPublishPermissionType));
            for (Uri uri : uris) {
                Publish.PublishMedia media = new Publish.PublishMedia();
                FileType type = copyPickedFile(resolver, uri, media);
                // Example: picks of photo, video, photo give two photos; picks of video, video
                // give one video; a failed copy (null type) is skipped and doesn't fix the kind.
                if (type == null || publish.getFileType() != null && (type != publish.getFileType() || type == FileType.FIE_TYPE_VIDEO)) {
                    continue;
                }
                publish.setFileType(type);
                publish.getMedias().add(media);
                // Stops at nine media; with a video first this is never reached, because every
                // later pick is skipped.
                if (publish.getMedias().size() == 9) {
                    break;
                }
            }
            // When every copy failed, no screen opens.
            if (!publish.getMedias().isEmpty()) {
                AndroidUtilities.runOnUIThread(() -> DiscoverPublishActivity.startActivity(publish));
            }
        });
    }

    /** Copies the picked file into the cache and fills in its path and size (and a video's duration); returns its kind, or null. */
    private static FileType copyPickedFile(ContentResolver resolver, Uri uri, Publish.PublishMedia media) {
        String name = null;
        // DISPLAY_NAME gives the file's shown name; a failed query is logged and the fallback
        // below is used.
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        if (name == null) {
            // Falls back to the URI's last path segment.
            name = uri.getLastPathSegment();
        }
        File dir = new File(ApplicationLoader.applicationContext.getCacheDir(), "picked");
        dir.mkdirs();
        // The nanoTime prefix keeps two picks with the same name apart; getName drops any
        // directory part, so the file lands in picked; a name that is still null becomes "null".
        File file = new File(dir, System.nanoTime() + "_" + new File(String.valueOf(name)).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            // Copies in 64 KB blocks until read returns -1 at the end of the stream.
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            FileLog.e(e);
            // A failed copy returns null, so the caller skips this pick.
            return null;
        }
        media.setPath(file.getAbsolutePath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the bounds, so outWidth is filled without loading pixels and stays below 1
        // when the file isn't a decodable image.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(file)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            FileLog.e(e);
        }
        String mimeType = resolver.getType(uri);
        // A decodable image counts as a photo unless its MIME type says video.
        if (options.outWidth > 0 && (mimeType == null || !mimeType.startsWith("video/"))) {
            media.setWidth(options.outWidth);
            media.setHeight(options.outHeight);
            return FileType.FIE_TYPE_IMAGE;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            media.setWidth(Utilities.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            media.setHeight(Utilities.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            // Duration metadata is in milliseconds and is cut to whole seconds: 12500 gives 12.
            media.setDuration(Utilities.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000);
        } catch (Exception e) {
            // A metadata failure is logged and the file still counts as a video.
            FileLog.e(e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
        return FileType.FIE_TYPE_VIDEO;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        actionBarLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
