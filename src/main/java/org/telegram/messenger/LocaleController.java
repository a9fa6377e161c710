package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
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
        languages.add(new LocaleInfo("English", "English", "en"));
        currentLocaleInfo = languages.get(0);
        String saved = getPreferences().getString("language", null);
        for (LocaleInfo localeInfo : languages) {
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
            return "LOC_ERR:" + key;
        }
    }

    public static String formatString(String key, int res, Object... args) {
        try {
            return String.format(Locale.US, getString(key, res), args);
        } catch (Exception e) {
            FileLog.e(e);
            return "LOC_ERR: " + key;
        }
    }
}
