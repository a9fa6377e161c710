/*
 * Fills the screen with a WebView that loads the URL given to the constructor, under an action bar
 * with a back arrow and the given title. The WebView lives from createView until onFragmentDestroy
 * destroys it.
 */
package org.telegram.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;

/** A bot's web app: the bot's name as the title and a WebView on the app's link. */
public class WebviewActivity extends BaseFragment {

    private final String currentUrl;
    private final String currentTitle;
    private WebView webView;

    public WebviewActivity(String url, String title, int botId, TLRPC.UserProfilePhoto photo, boolean isFullScreen, boolean isThemeLight) {
        currentUrl = url;
        currentTitle = title;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(currentTitle);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(currentUrl);
        fragmentView = webView;
        return fragmentView;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // The null check and the nulling make sure the WebView is destroyed once, and skip the
        // destroy when createView never ran.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
