package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.ActionBarLayout;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.DrawerLayoutContainer;
import org.telegram.ui.discover.DiscoverViewCache;
import org.telegram.ui.discover.api.DisocverCommentRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LaunchActivity extends Activity implements NotificationCenter.NotificationCenterDelegate {

    private static final ArrayList<BaseFragment> mainFragmentsStack = new ArrayList<>();
    private static boolean signedInAppStarted;

    private ActionBarLayout actionBarLayout;
    protected DrawerLayoutContainer drawerLayoutContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationLoader.mActivity = new WeakReference<>(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        AndroidUtilities.checkDisplaySize(this);

        actionBarLayout = new ActionBarLayout(this);
        drawerLayoutContainer = new DrawerLayoutContainer(this);
        drawerLayoutContainer.setId(0);
        drawerLayoutContainer.setParentActionBarLayout(actionBarLayout);
        setContentView(drawerLayoutContainer);

        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).addObserver(this, NotificationCenter.appDidLogout);
        }
        mainFragmentsStack.clear();
        actionBarLayout.init(mainFragmentsStack);
        if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated()) {
            showHome();
        } else {
            presentFragment(new LoginV2Activity(UserConfig.selectedAccount));
        }
    }

    /** Opens the signed-in account's home in place of everything on the stack. */
    public void showHome() {
        ContactsController.getInstance(UserConfig.selectedAccount).loadContacts();
        if (!signedInAppStarted) {
            signedInAppStarted = true;
            DisocverCommentRequest.getInstance().check();
            DiscoverViewCache.init(this);
        }
        actionBarLayout.removeAllFragments();
        presentFragment(new SettingsInerActivity());
    }

    public void presentFragment(BaseFragment fragment) {
        actionBarLayout.presentFragment(fragment);
    }

    public ActionBarLayout getActionBarLayout() {
        return actionBarLayout;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.appDidLogout && account == UserConfig.selectedAccount) {
            for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
                if (UserConfig.getInstance(a).isClientActivated()) {
                    UserConfig.selectedAccount = a;
                    UserConfig.getInstance(0).saveConfig(false);
                    showHome();
                    return;
                }
            }
            actionBarLayout.removeAllFragments();
            presentFragment(new LoginV2Activity(UserConfig.selectedAccount));
        }
    }

    @Override
    protected void onDestroy() {
        for (int a = 0; a < UserConfig.MAX_ACCOUNT_COUNT; a++) {
            NotificationCenter.getInstance(a).removeObserver(this, NotificationCenter.appDidLogout);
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
        actionBarLayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        actionBarLayout.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
