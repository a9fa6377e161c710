/*
 * Keeps the app's language choice and formats localized strings. The single instance lists the
 * available languages, restores the saved choice from the "mainconfig" preferences and saves a new
 * choice through applyLanguage. The static helpers fetch string resources and build a user's
 * last-seen text against the connection's server time.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LocaleController {

    public static boolean isRTL = false;

    public static class LocaleInfo {
        public String name;
        public String nameEnglish;
        public String shortName;

        public LocaleInfo(String name, String nameEnglish, String shortName) {
            this.name = name;
            this.nameEnglish = nameEnglish;
            this.shortName = shortName;
        }
    }

    private static volatile LocaleController Instance = null;

    /** The languages the app has strings for. */
    public ArrayList<LocaleInfo> languages = new ArrayList<>();
    private LocaleInfo currentLocaleInfo;

    public LocaleController() {
        // English is the only entry and also the fallback when nothing, or an unknown code, is
        // saved.
        languages.add(new LocaleInfo("English", "English", "en"));
        currentLocaleInfo = languages.get(0);
        String saved = getPreferences().getString("language", null);
        for (LocaleInfo localeInfo : languages) {
            // Matched by short name; a null saved value matches nothing.
            if (localeInfo.shortName.equals(saved)) {
                currentLocaleInfo = localeInfo;
            }
        }
    }

    private static SharedPreferences getPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    /** Makes the language the app's one and keeps the choice. */
    public void applyLanguage(LocaleInfo localeInfo) {
        currentLocaleInfo = localeInfo;
        // commit writes synchronously, so the choice is on disk when this returns.
        getPreferences().edit().putString("language", localeInfo.shortName).commit();
    }

    public static LocaleController getInstance() {
        LocaleController localInstance = Instance;
        if (localInstance == null) {
            synchronized (LocaleController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new LocaleController();
                }
            }
        }
        return localInstance;
    }

    public LocaleInfo getCurrentLocaleInfo() {
        return currentLocaleInfo;
    }

    public static String getString(String key, int res) {
        try {
            return ApplicationLoader.applicationContext.getString(res);
        } catch (Exception e) {
            FileLog.e(e);
            // A failed lookup returns a marker with the key instead of throwing.
            return "LOC_ERR:" + key;
        }
    }

    /** "online", "last seen recently" (no time shared) or "last seen" and the date. */
    public static String formatUserStatus(int currentAccount, TLRPC.User user) {
        int now = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        // A missing user or status, or an expiry of 0, means the time is hidden.
        if (user == null || user.status == null || user.status.expires == 0) {
            return getString("Lately", R.string.Lately);
        } else if (user.status.expires > now) {
            return getString("Online", R.string.Online);
        }
        // expires is in seconds; 1000L makes the product a long, since current times in
        // milliseconds exceed the int range. The date uses US month names in the device's default
        // time zone.
        String date = new SimpleDateFormat("MMM d, HH:mm", Locale.US).format(new Date(user.status.expires * 1000L));
        return formatString("LastSeenFormatted", R.string.LastSeenFormatted, date);
    }

    public static String formatString(String key, int res, Object... args) {
        try {
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, getString(key, res), args);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR: " + key;
        }
    }
}
