/*
 * Checks the recent bot apps list. The server starts with no apps for the signed-in user; the test
 * adds two, fetches them with CC_apps_getRecentApps and shows them in BotAppListActivity under a
 * "Recently used" header. Tapping a row must open WebviewActivity titled with the app's name and
 * loading the app's URL.
 */
package org.telegram.ui;

import android.view.View;
import android.webkit.WebView;

import org.cloudchat.server.CloudServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.Accounts;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BotAppListActivityTest {

    private LaunchActivity activity;

    @Before
    public void start() throws Exception {
        Accounts.reset();
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Accounts.signIn(activity, "15550311", "Bea");
    }

    /** The apps as the Me tab gets them: the cloud's answer to CC_apps_getRecentApps. */
    private ArrayList<TLRPC.BotAppDetails> recentApps() throws Exception {
        ArrayList<TLRPC.BotAppDetails> apps = new ArrayList<>();
        TLRPC.CC_apps_getRecentApps req = new TLRPC.CC_apps_getRecentApps();
        // Requests go through account 0, which is the account Bea signs in as after reset.
        ConnectionsManager.getInstance(0).sendRequest(req, (response, error) -> apps.addAll(((TLRPC.CC_apps_recentApps) response).apps));
        Accounts.sync();
        return apps;
    }

    @Test
    public void recentAppsAreListedAndATapOpensTheApp() throws Exception {
        int self = UserConfig.getInstance(0).getClientUserId();
        assertTrue(recentApps().isEmpty());
        // The list is read once before any app is added, so the empty case is checked as well.
        CloudServer.getInstance().addRecentBotApp(self, "Weather", "https://weather.example/app", false, true);
        CloudServer.getInstance().addRecentBotApp(self, "Quiz", "https://quiz.example/play", true, false);

        activity.presentFragment(new BotAppListActivity(recentApps()));
        Accounts.sync();
        BotAppListActivity screen = (BotAppListActivity) activity.getActionBarLayout().getLastFragment();
        // texts skips hidden and empty text views, so only the header and the two names remain;
        // Quiz, added last, is expected first.
        assertEquals(Arrays.asList("Recently used", "Quiz", "Weather"), Accounts.texts(screen.getFragmentView()));

        ((View) Accounts.findText(screen.getFragmentView(), "Weather").getParent()).performClick();
        // The tap on the row containing the name must push a WebviewActivity on top.
        WebviewActivity app = (WebviewActivity) activity.getActionBarLayout().getLastFragment();
        assertEquals("Weather", app.getActionBar().getTitleTextView().getText().toString());
        // Robolectric's shadow records the last URL given to loadUrl, so the check needs no page
        // content.
        assertEquals("https://weather.example/app", shadowOf((WebView) app.getFragmentView()).getLastLoadedUrl());
    }
}
