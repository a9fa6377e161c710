package org.telegram.messenger;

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

    private LocaleInfo currentLocaleInfo = new LocaleInfo("English", "English", "en");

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
