/*
 * Theme colours by string key: a map of default colours plus three named themes, each holding only
 * the keys it overrides. getColor looks a key up in the current theme, then in the defaults, then
 * falls back to a fixed constant. The current theme is restored at class load from the "theme"
 * entry of the "themeconfig" preferences, and applyTheme changes it and saves the name there. The
 * class also builds ripple and rounded drawables and holds shared verified drawables.
 */
package org.telegram.ui.ActionBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Theme {

    /**
     * A theme's name serves both as its key in preferences and as the test for dark or light;
     * colors holds only overrides of defaultColors.
     */
    public static class ThemeInfo {
        public String name;
        private final HashMap<String, Integer> colors;

        ThemeInfo(String name, HashMap<String, Integer> colors) {
            this.name = name;
            this.colors = colors;
        }

        public boolean isDark() {
            return "Dark".equals(name);
        }

        public boolean isDarkBlue() {
            return "Dark Blue".equals(name);
        }

        /**
         * Any name other than "Dark" and "Dark Blue", including "Default", counts as light.
         */
        public boolean isLight() {
            return !isDark() && !isDarkBlue();
        }
    }

    public static final String key_actionBarDefault = "actionBarDefault";
    public static final String key_actionBarDefaultTitle = "actionBarDefaultTitle";
    public static final String key_actionBarDefaultIcon = "actionBarDefaultIcon";
    public static final String key_actionBarWhiteSelector = "actionBarWhiteSelector";
    public static final String key_windowBackgroundWhite = "windowBackgroundWhite";
    public static final String key_windowBackgroundWhiteGrayText = "windowBackgroundWhiteGrayText";
    public static final String key_windowBackgroundWhiteGrayText2 = "windowBackgroundWhiteGrayText2";
    public static final String key_windowBackgroundWhiteBlueText = "windowBackgroundWhiteBlueText";
    public static final String key_windowBackgroundWhiteBlackText = "windowBackgroundWhiteBlackText";
    public static final String key_dialogTextLink = "dialogTextLink";
    public static final String key_dialogLinkSelection = "dialogLinkSelection";
    public static final String key_dialogTextBlack = "dialogTextBlack";
    public static final String key_listSelectorSDK21 = "listSelectorSDK21";
    public static final String key_graySection = "graySection";
    public static final String key_windowBackgroundWhiteGrayText3 = "windowBackgroundWhiteGrayText3";
    public static final String key_actionBarDefaultSearchPlaceholder = "actionBarDefaultSearchPlaceholder";
    public static final String key_switchTrack = "switchTrack";
    public static final String key_switchTrackChecked = "switchTrackChecked";

    /**
     * Filled once in the static block. Themes fall back to it for every key they do not set, and a
     * key with no entry here resolves only through a theme or the fallback constant.
     */
    private static final HashMap<String, Integer> defaultColors = new HashMap<>();

    /**
     * Loaded when the class initializes, so ApplicationLoader.applicationContext must be set
     * before Theme is first used; the static block also reads preferences through it.
     */
    public static Drawable dialogs_verifiedDrawable = ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.verified_area);
    public static Drawable dialogs_verifiedCheckDrawable = ApplicationLoader.applicationContext.getResources().getDrawable(R.drawable.verified_check);
    public static final ArrayList<ThemeInfo> themes = new ArrayList<>();
    /**
     * Never null after class load, because the static block sets it to themes.get(0) before
     * matching the saved name.
     */
    private static ThemeInfo currentTheme;

    static {
        defaultColors.put(key_actionBarDefault, 0xffffffff);
        defaultColors.put(key_actionBarDefaultTitle, 0xff222222);
        defaultColors.put(key_actionBarDefaultIcon, 0xff333333);
        defaultColors.put("actionBarDefaultHint", 0xff8a8a8a);
        defaultColors.put(key_actionBarWhiteSelector, 0x2f000000);
        defaultColors.put(key_windowBackgroundWhite, 0xffffffff);
        defaultColors.put(key_windowBackgroundWhiteGrayText2, 0xff8a8a8a);
        defaultColors.put(key_windowBackgroundWhiteBlackText, 0xff222222);
        defaultColors.put("windowBackgroundGray", 0xfff0f0f0);
        defaultColors.put("windowBackgroundGrayNew", 0xfff5f6f8);
        defaultColors.put("whiteSection", 0xffffffff);
        defaultColors.put("descriptionTextColor", 0xff8a8a8a);
        defaultColors.put("linkTextColor", 0xff1766ff);
        defaultColors.put("contactEmptyText", 0xff959595);
        defaultColors.put("navigationBarBackground", 0xffffffff);
        defaultColors.put("featuredStickers_addedIcon", 0xff1766ff);
        defaultColors.put("backButtonBackground", 0xff333333);
        defaultColors.put("discoverMessage", 0xff8a8a8a);
        defaultColors.put("navigationBarSelector", 0xff1766ff);
        defaultColors.put("discoverBackground", 0xfff5f6f8);
        defaultColors.put("discoverMessageLike", 0xff7e93a0);
        defaultColors.put("discoverMessageLikeBackground", 0xfff4f7f9);
        defaultColors.put("discoverMessageMore", 0xff7e93a0);
        defaultColors.put("discoverMessageFollow", 0xff1766ff);
        defaultColors.put("discoverMessageFollowed", 0xff7e93a0);
        defaultColors.put(key_listSelectorSDK21, 0x0f000000);
        defaultColors.put("request_agree", 0xff1766ff);
        defaultColors.put("request_decline", 0xfff4f7f9);
        defaultColors.put("divider", 0xffe6e6e6);
        defaultColors.put("imageTextCell_valueTextColor", 0xff8a8a8a);
        defaultColors.put("userProfileActionText", 0xff333333);
        defaultColors.put(key_windowBackgroundWhiteGrayText, 0xff838c96);
        defaultColors.put(key_windowBackgroundWhiteBlueText, 0xff1766ff);
        defaultColors.put("homeBackgroundWhite", 0xffffffff);
        defaultColors.put("contactGrayText", 0xff8a8a8a);
        defaultColors.put("qr_code_text", 0xff333333);
        defaultColors.put(key_dialogTextLink, 0xff2678b6);
        defaultColors.put(key_dialogLinkSelection, 0x3362a9e3);
        defaultColors.put(key_dialogTextBlack, 0xff222222);
        defaultColors.put("discoverPublishHint", 0xff8a8a8a);
        defaultColors.put("discoverPublishLine", 0xffe6e6e6);
        defaultColors.put("windowBackgroundWhiteBotText", 0xff222222);
        defaultColors.put("windowBackgroundWhiteGrayText4", 0xff8a8a8a);
        defaultColors.put("discoverLinkGroup", 0xff1766ff);
        defaultColors.put(key_graySection, 0xfff2f2f2);
        defaultColors.put("userProfileOnlineText", 0xff8a8a8a);
        defaultColors.put("discoverEmptyComment", 0xffb0b0b0);
        defaultColors.put(key_actionBarDefaultSearchPlaceholder, 0x88222222);
        defaultColors.put(key_windowBackgroundWhiteGrayText3, 0xff999999);
        defaultColors.put(key_switchTrack, 0xffd5dadf);
        defaultColors.put(key_switchTrackChecked, 0xff1766ff);
        defaultColors.put("choiceView_unchoice", 0xffc4c9cf);
        defaultColors.put("choiceView_choice_background", 0xff1766ff);
        defaultColors.put("choiceView_choice_circle", 0xffffffff);
        defaultColors.put("imageTextCell_valueImageColor", 0xff8a8a8a);

        // Default's empty map means every colour comes from defaultColors. List order matters,
        // since index 0 is the fallback current theme.
        themes.add(new ThemeInfo("Default", new HashMap<>()));
        themes.add(new ThemeInfo("Dark", darkColors(0xff212121, 0xff1d1d1d, 0xff121212, 0xff2c2c2c)));
        themes.add(new ThemeInfo("Dark Blue", darkColors(0xff1c2733, 0xff1e2c3a, 0xff141d26, 0xff2a3a4a)));
        // This is null when nothing was saved, and equals(null) is false for every name, so the
        // default stays; a saved name that matches no theme also leaves the default.
        String saved = ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE).getString("theme", null);
        currentTheme = themes.get(0);
        for (ThemeInfo themeInfo : themes) {
            if (themeInfo.name.equals(saved)) {
                currentTheme = themeInfo;
            }
        }
    }

    /** The keys a dark theme changes: its bar, section, window and divider colours, and light texts and icon tints. */
    private static HashMap<String, Integer> darkColors(int bar, int section, int window, int divider) {
        // Example for "Dark": actionBarDefault maps to the bar argument, windowBackgroundWhite and
        // the other section keys to section, windowBackgroundGray and its kin to window, and
        // divider, discoverMessageLikeBackground and request_decline all to the divider argument.
        // Keys not put here, such as linkTextColor, keep their defaults.
        HashMap<String, Integer> colors = new HashMap<>();
        colors.put(key_actionBarDefault, bar);
        colors.put(key_actionBarDefaultTitle, 0xffffffff);
        colors.put(key_actionBarDefaultIcon, 0xffffffff);
        colors.put(key_actionBarWhiteSelector, 0x2fffffff);
        for (String key : new String[]{key_windowBackgroundWhite, "whiteSection", "homeBackgroundWhite", "navigationBarBackground"}) {
            colors.put(key, section);
        }
        for (String key : new String[]{"windowBackgroundGray", "windowBackgroundGrayNew", "discoverBackground"}) {
            colors.put(key, window);
        }
        // The text keys listed here all get the same fixed value 0xffeeeeee in both dark themes.
        for (String key : new String[]{key_windowBackgroundWhiteBlackText, key_dialogTextBlack, "windowBackgroundWhiteBotText", "userProfileActionText", "qr_code_text", "backButtonBackground"}) {
            colors.put(key, 0xffeeeeee);
        }
        colors.put("divider", divider);
        // These keep the same alpha as their defaults (0x0f and 0x88), with the colour channels
        // set to 0xff instead of 0x00.
        colors.put(key_listSelectorSDK21, 0x0fffffff);
        colors.put(key_actionBarDefaultSearchPlaceholder, 0x88ffffff);
        colors.put("discoverMessageLikeBackground", divider);
        colors.put("request_decline", divider);
        return colors;
    }

    /** Makes the theme the current one (the colours getColor gives from now on) and keeps the choice. */
    public static void applyTheme(ThemeInfo themeInfo) {
        // Takes effect for colours read after this call, while views that already read a colour
        // keep the int they got. commit writes synchronously, so the choice is stored before this
        // method returns.
        currentTheme = themeInfo;
        ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE).edit().putString("theme", themeInfo.name).commit();
    }

    public static Drawable profile_verifiedDrawable;

    /** The drawables the profile screens share, made once. */
    public static void createProfileResources(Context context) {
        // Built once, and mutated so colour changes on it do not affect other users of the same
        // resource; the context passed on later calls is ignored.
        if (profile_verifiedDrawable == null) {
            profile_verifiedDrawable = context.getResources().getDrawable(R.drawable.verified_area).mutate();
        }
    }

    public static ThemeInfo getCurrentTheme() {
        return currentTheme;
    }

    public static String getCurrentThemeName() {
        return currentTheme.name;
    }

    /**
     * Example: under "Dark", getColor(key_actionBarDefault) finds the bar colour in the theme map,
     * getColor("linkTextColor") misses there and takes the default, and an unknown key misses both
     * and returns 0xffff0000.
     */
    public static int getColor(String key) {
        Integer color = currentTheme.colors.get(key);
        if (color == null) {
            color = defaultColors.get(key);
        }
        return color != null ? color : 0xffff0000;
    }

    /**
     * rad is used in pixels as given, with no dp conversion.
     */
    public static Drawable createRoundRectDrawable(int rad, int defaultColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(rad);
        drawable.setColor(defaultColor);
        return drawable;
    }

    public static Drawable createSelectorDrawable(int color) {
        // The white ColorDrawable is the mask that bounds the ripple; with null content the
        // resting background is transparent, and only the press ripple in color shows.
        return new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(0xffffffff));
    }

    public static Drawable createSelectorWithBackgroundDrawable(int backgroundColor, int color) {
        // Same ripple, but the content layer paints backgroundColor when the view is not pressed.
        return new RippleDrawable(ColorStateList.valueOf(color), new ColorDrawable(backgroundColor), new ColorDrawable(0xffffffff));
    }
}
