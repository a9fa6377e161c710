/*
 * Holds the process-wide Android context and main-thread handler in static fields, which the other
 * classes read directly, and answers whether a network is connected. The fields are filled when
 * the application is created.
 */
package org.telegram.messenger;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.SparseArray;

import org.telegram.tgnet.TLRPC;

import java.lang.ref.WeakReference;

public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
    public static WeakReference<Activity> mActivity = new WeakReference<>(null);
    /** The apps of the bots whose profiles were seen, by bot id. */
    public static SparseArray<TLRPC.BotAppDetails> sCacheBotsDetail = new SparseArray<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Every static reader of applicationContext (storage, file cache, preferences) needs this
        // to have run first; until then the field is null.
        applicationContext = getApplicationContext();
        // Tasks posted to this handler run on the main thread.
        applicationHandler = new Handler(applicationContext.getMainLooper());
    }

    public static boolean isNetworkOnline() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            FileLog.e(e);
            // A check that throws is reported as online.
            return true;
        }
    }
}
