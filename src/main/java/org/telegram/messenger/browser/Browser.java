package org.telegram.messenger.browser;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.telegram.messenger.FileLog;
import org.telegram.ui.LaunchActivity;

public class Browser {

    /** The host of the app's own links (the QR links the cloud issues). */
    private static final String INTERNAL_HOST = "cloudchat.example";

    /** Opens the link: the app's own links in LaunchActivity, the others with the system. */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (INTERNAL_HOST.equals(intent.getData().getHost())) {
                intent.setComponent(new ComponentName(context, LaunchActivity.class));
            }
            context.startActivity(intent);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }
}
