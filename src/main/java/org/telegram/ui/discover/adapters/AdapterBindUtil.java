/*
 * Static helpers that fill list-item views for the discover screens. They bind avatars, fonts,
 * tints and selector backgrounds, and turn counts, Unix-second timestamps, notification types and
 * location fields into display strings. The text formatters share one static StringBuilder, which
 * each formatter clears before use, so they are meant for a single thread. formatHypertext scans a
 * text for http/https links and marks each one with clickable and colored spans. It then adds any
 * extra spans carried by a HyperContextValue. A global flag on HyperContextValue can switch it
 * off.
 */
package org.telegram.ui.discover.adapters;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.URLSpanNoUnderline;
import org.telegram.ui.PhotoViewer;
import org.telegram.ui.discover.api.MessageNotifyType;
import org.telegram.ui.discover.api.model.HyperContextValue;
import org.telegram.ui.discover.api.model.MessageModel;
import org.telegram.ui.discover.api.model.MessageNotifyModel;

public class AdapterBindUtil {
    /**
     * Shared scratch buffer for formatContents and both location builders; each of them clears it
     * first and returns a new String, so a later reuse never changes an earlier result.
     */
    private static StringBuilder sb = new StringBuilder();
    /**
     * Durations are in seconds because formatTime compares differences of Unix-second timestamps.
     */
    private static final long ONE_DAY = 3600 * 24;
    private static final long ONE_HOUR = 3600;
    private static final long ONE_MINUTE = 60;

    /**
     * A null user leaves the view untouched. The small photo loads with the "50_50" filter over an
     * AvatarDrawable placeholder, and visibility is the negation of PhotoViewer.isShowingImage for
     * the big photo.
     */
    public static void bindAvatarView(TLRPC.User user, BackupImageView avatar) {
        if (user == null) return;
        avatar.setRoundRadius(AndroidUtilities.dp(32));
        TLRPC.FileLocation photoSmall = null;
        TLRPC.FileLocation photoBig = null;
        if (user.photo != null) {
            photoSmall = user.photo.photo_small;
            photoBig = user.photo.photo_big;
        }
        AvatarDrawable avatarDrawable = new AvatarDrawable(user, true);
        avatar.setImage(photoSmall, "50_50", avatarDrawable, user);
        avatar.getImageReceiver().setVisible(!PhotoViewer.isShowingImage(photoBig), false);
    }

    public static void bindTypeface(TextView view) {
        if (view == null) return;
        view.setTypeface(AndroidUtilities.getTypeface("fonts/rmedium.ttf"));
    }

    public static void updateTextColor(TextView view, int color) {
        if (view == null) return;
        view.setTextColor(color);
    }

    public static void renderImageView(ImageView view, @DrawableRes int resId) {
        view.setImageDrawable(view.getContext().getResources().getDrawable(resId));
        // MULTIPLY keeps the drawable's alpha and scales its colors by the theme color for
        // "backButtonBackground".
        view.setColorFilter(new PorterDuffColorFilter(Theme.getColor("backButtonBackground"), PorterDuff.Mode.MULTIPLY));
    }

    public static void renderImageView(ImageView view, @DrawableRes int resId, int color) {
        view.setImageDrawable(view.getContext().getResources().getDrawable(resId));
        view.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    public static void renderImageView2(ImageView view, @DrawableRes int resId) {
        view.setImageDrawable(view.getContext().getResources().getDrawable(resId));
        view.setColorFilter(new PorterDuffColorFilter(Theme.getColor("windowBackgroundWhite"), PorterDuff.Mode.MULTIPLY));
    }

    public static void bindSelectorBackground(View view) {
        // A transparent (0) background whose pressed state uses the theme's "listSelectorSDK21"
        // color.
        Drawable drawable = Theme.createSelectorWithBackgroundDrawable(0, Theme.getColor("listSelectorSDK21"));
        bindSelectorBackground(view, drawable);
    }

    public static void bindSelectorBackground(View view, Drawable drawable) {
        view.setBackgroundDrawable(drawable);
    }

    /**
     * For the zh_cn locale, values from 10000 up are shown in units of ten thousand with a "W"
     * suffix: 12345 → 1.2345 → rounded half-up to one decimal → "1.2W". Other locales use K below
     * 999999 and M above it: 1234 → "1.2K".
     */
    public static String formatNumbers(int count) {
        String language = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        if (language.equals("zh_cn")) {
            if (count < 10000) {
                return String.valueOf(count);
            } else {
                // BigDecimal rounds the float to one decimal before floatValue, so the output
                // keeps one decimal place, e.g. "2.0W" for 20000.
                return new BigDecimal(count / 10000f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()+"W";
            }
        } else {
            if (count < 1000) {
                return String.valueOf(count);
            } else if (count >= 1000 && count < 999999) {
                return new BigDecimal(count / 1000f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()+"K";
            } else {
                return new BigDecimal(count / 1000000f).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue()+"M";
            }
        }
    }

    public static String formatTime(long time) {
        // Converts the millisecond clock to seconds to match the stored timestamps.
        long current = new Date().getTime() / 1000;
        return formatTime(current, time);
    }

    /**
     * Both arguments are Unix seconds. A difference up to 5 seconds, or a negative one for a
     * future time, reads as just posted. Up to 60 it shows seconds, up to 3600 whole minutes, up
     * to 86400 whole hours, and beyond that "month-day". Example: a diff of 125 gives 125/60 = 2
     * minutes.
     */
    public static String formatTime(long current, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000);
        long diff = current - time;
        if (diff <= 5) {
            return LocaleController.getString("DiscoverFormatJustPosted", R.string.DiscoverFormatJustPosted);
        } else if (diff <= ONE_MINUTE) {
            return String.format(LocaleController.getString("DiscoverFormatSecondsAgo", R.string.DiscoverFormatSecondsAgo), diff);
        } else if (diff <= ONE_HOUR) {
            return String.format(LocaleController.getString("DiscoverFormatMinutesAgo", R.string.DiscoverFormatMinutesAgo), diff / ONE_MINUTE);
        } else if (diff <= ONE_DAY) {
            return String.format(LocaleController.getString("DiscoverFormatHourMinutesAgo", R.string.DiscoverFormatHourMinutesAgo), diff / ONE_HOUR);
        } else {
            // Calendar months are zero-based, hence the +1; the date uses the device's default
            // time zone.
            return "" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        }
    }

    public static String formatContents(MessageNotifyModel message) {
        return formatContents(message, false);
    }

    /**
     * With from_user set, the sender's display name and a space come first. Comment and reply
     * types add the localized verb and the comment text. Like and follow types add only the verb,
     * and any other type yields just the optional name.
     */
    public static String formatContents(MessageNotifyModel message, boolean from_user) {
        sb.setLength(0);
        if (from_user) {
            sb.append(UserObject.getUserName(message.getFrom_user()));
            sb.append(" ");
        }
        if (message.getType() == MessageNotifyType.MESSAGE_NOTIFY_TYPE_MESSAGE_COMMENT) {
            sb.append(LocaleController.getString("DiscoverNotifyComment", R.string.DiscoverNotifyComment));
            sb.append(" ");
            sb.append(message.getContents());
        } else if (message.getType() == MessageNotifyType.MESSAGE_NOTIFY_TYPE_COMMENT_COMMENT) {
            sb.append(LocaleController.getString("DiscoverNotifyReplayComment", R.string.DiscoverNotifyReplayComment));
            sb.append(" ");
            sb.append(message.getContents());
        } else if (message.getType() == MessageNotifyType.MESSAGE_NOTIFY_TYPE_MESSAGE_LIKE) {
            sb.append(LocaleController.getString("DiscoverNotifyLike", R.string.DiscoverNotifyLike));
        } else if (message.getType() == MessageNotifyType.MESSAGE_NOTIFY_TYPE_USER_FOLLOW) {
            sb.append(LocaleController.getString("DiscoverNotifyFollowed", R.string.DiscoverNotifyFollowed));
        }
        return sb.toString();
    }

    /**
     * Decides whether the country may be shown. It can be shown when local is empty, or when local
     * and the message's country code are both present and differ ignoring case. Example: local
     * "us" with code "CN" allows it, "cn" with "CN" hides it, and a message without a code hides
     * it.
     */
    public static String formatLocation(String local, MessageModel message) {
        boolean from_local = TextUtils.isEmpty(local);
        if (!from_local) {
            from_local = !TextUtils.isEmpty(local) && !TextUtils.isEmpty(message.getCountry_code())
                    && !local.toLowerCase().equals(message.getCountry_code().toLowerCase());
        }
        return formatLocation(message, from_local);
    }

    private static String formatLocation(MessageModel message, boolean from_local) {
        // With no country, city or map title there is nothing to build, so this returns an empty
        // string early.
        if (TextUtils.isEmpty(message.getCountry()) && TextUtils.isEmpty(message.getCity()) && TextUtils.isEmpty(message.getMap_title())) {
            return "";
        }
        if (AdapterBindUtil.isChina()) {
            return formatLocationInChina(message, from_local);
        }
        return formatLocationInOther(message, from_local);
    }

    /**
     * Builds "map title . city" left to right. The city is skipped when it equals the map title,
     * or when its lowercase form without spaces is hongkong, taiwan or macau. The country is added
     * only when no city was added and from_local allows it.
     */
    private static String formatLocationInOther(MessageModel message, boolean from_local) {
        sb.setLength(0);
        if (!TextUtils.isEmpty(message.getMap_title())) {
            sb.append(message.getMap_title());
        }
        boolean cityAdded = false;
        if (!TextUtils.isEmpty(message.getCity())) {
            if (!(message.getCity().equals(message.getMap_title())
                    || "hongkong".equals(message.getCity().replaceAll(" ", "").toLowerCase())
                    || "taiwan".equals(message.getCity().replaceAll(" ", "").toLowerCase())
                    || "macau".equals(message.getCity().replaceAll(" ", "").toLowerCase()))) {
                if (sb.length() != 0) {
                    sb.append(" . ");
                }
                sb.append(message.getCity());
                cityAdded = true;
            }
        }
        if (!TextUtils.isEmpty(message.getCountry()) && !cityAdded && from_local) {
            if (sb.length() != 0) {
                sb.append(" . ");
            }
            sb.append(getCountryName(message));
        }
        return sb.toString();
    }

    /**
     * Same rules as formatLocationInOther, but each part is inserted at the front. Example: map
     * title "Park" and city "Beijing" give "Beijing . Park" here and "Park . Beijing" in the other
     * order.
     */
    private static String formatLocationInChina(MessageModel message, boolean from_local) {
        sb.setLength(0);
        if (!TextUtils.isEmpty(message.getMap_title())) {
            sb.append(message.getMap_title());
        }
        boolean cityAdded = false;
        if (!TextUtils.isEmpty(message.getCity())) {
            if (!(message.getCity().equals(message.getMap_title())
                    || "hongkong".equals(message.getCity().replaceAll(" ", "").toLowerCase())
                    || "taiwan".equals(message.getCity().replaceAll(" ", "").toLowerCase())
                    || "macau".equals(message.getCity().replaceAll(" ", "").toLowerCase()))) {
                if (sb.length() != 0) {
                    // The separator goes in front before the city does, so it ends up between the
                    // city and the text already in the buffer.
                    sb.insert(0, " . ");
                }
                sb.insert(0, message.getCity());
                cityAdded = true;
            }
        }
        if (!TextUtils.isEmpty(message.getCountry()) && !cityAdded && from_local) {
            if (sb.length() != 0) {
                sb.insert(0, " . ");
            }
            sb.insert(0, getCountryName(message));
        }
        return sb.toString();
    }

    /**
     * An empty country code falls back to the country name. Codes cn, tw, hk and mo map to the
     * fixed Chinese name in both locale branches, so the result does not depend on isChina.
     */
    private static String getCountryName(MessageModel message) {
        if (TextUtils.isEmpty(message.getCountry_code())) {
            return message.getCountry();
        }
        if (isChina()) {
            if (message.getCountry_code().toLowerCase().equals("cn")
                    || message.getCountry_code().toLowerCase().equals("tw")
                    || message.getCountry_code().toLowerCase().equals("hk")
                    || message.getCountry_code().toLowerCase().equals("mo")) {
                return "中国";
            }
        } else {
            if (message.getCountry_code().toLowerCase().equals("cn")
                    || message.getCountry_code().toLowerCase().equals("tw")
                    || message.getCountry_code().toLowerCase().equals("hk")
                    || message.getCountry_code().toLowerCase().equals("mo")) {
                return "中国";
            }
        }
        return message.getCountry();
    }

    public static boolean isChina() {
        LocaleController.LocaleInfo localeInfo = LocaleController.getInstance().getCurrentLocaleInfo();
        // A null locale info counts as not Chinese. Both the simplified (zh_cn) and traditional
        // (zh_tw) short names count.
        return localeInfo != null && (localeInfo.shortName.equals("zh_cn") || localeInfo.shortName.equals("zh_tw"));
    }

    public static void formatHypertext(TextView textView) {
        formatHypertext(textView, null);
    }

    /**
     * The in-place path needs both a Spannable text and a context; it then takes offsets from
     * context.format rather than from the view's text. Otherwise a new SpannableString is built
     * from the plain text and set back on the view. The movement method is set even after an
     * exception so that any spans already in place stay clickable.
     */
    public static void formatHypertext(TextView textView, HyperContextValue context) {
        if (!HyperContextValue.formatHypertextEnable) return;
        String text = textView.getText().toString();
        if (TextUtils.isEmpty(text)) return;
        if (textView.getText() instanceof Spannable && context != null) {
            formatHypertext((Spannable) textView.getText(), context);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            return;
        }
        try {
            List<Pattern> patterns = patternLink(text);
            SpannableString spannableString = new SpannableString(text);
            if (!patterns.isEmpty()) {
                for (int i = 0; i < patterns.size(); i++) {
                    Pattern pattern = patterns.get(i);
                    // The span starts at the scheme and is extended from the end of "://".
                    int start = pattern.end;
                    // the link runs until the next whitespace or the end of the text
                    while (start < text.length()) {
                        if (!text.substring(start, start + 1).matches("\\s") && start != text.length() - 1) {
                            start += 1;
                            continue;
                        }
                        // At the last character, a non-space still belongs to the link, so the end
                        // moves past it to text.length(). If the text ends right after "://", the
                        // loop body never runs and that match gets no span.
                        if (start == text.length() - 1 && !text.substring(start, start + 1).matches("\\s")) {
                            start += 1;
                        }
                        spannableString.setSpan(new URLSpanNoUnderline(pattern.pattern + text.substring(pattern.end, start)), pattern.start, start, 0);
                        spannableString.setSpan(new ForegroundColorSpan(Theme.getColor("navigationBarSelector")), pattern.start, start, 0);
                        break;
                    }
                }
            }
            // Context spans go on after the link spans, over the same SpannableString.
            patternUsernamesAndHashtags(spannableString, context);
            textView.setText(spannableString);
        } catch (Exception e) {
            FileLog.e(e);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void formatHypertext(Spannable spannable, HyperContextValue context) {
        // With a null text and this overload, a null context returns at the empty check, so it
        // only does anything when a context is given.
        formatHypertext(spannable, null, context);
    }

    /**
     * A non-null context replaces the text argument with context.format. Its character offsets
     * must match the spannable's content, because the link ranges found in that string are applied
     * directly to the spannable.
     */
    public static void formatHypertext(Spannable spannable, String text, HyperContextValue context) {
        if (!HyperContextValue.formatHypertextEnable) return;
        if (context != null) {
            text = context.format;
        }
        if (TextUtils.isEmpty(text)) return;
        try {
            List<Pattern> patterns = patternLink(text);
            if (!patterns.isEmpty()) {
                for (int i = 0; i < patterns.size(); i++) {
                    Pattern pattern = patterns.get(i);
                    int start = pattern.end;
                    // the link runs until the next whitespace or the end of the text
                    while (start < text.length()) {
                        if (!text.substring(start, start + 1).matches("\\s") && start != text.length() - 1) {
                            start += 1;
                            continue;
                        }
                        if (start == text.length() - 1 && !text.substring(start, start + 1).matches("\\s")) {
                            start += 1;
                        }
                        spannable.setSpan(new URLSpanNoUnderline(pattern.pattern + text.substring(pattern.end, start)), pattern.start, start, 0);
                        spannable.setSpan(new ForegroundColorSpan(Theme.getColor("navigationBarSelector")), pattern.start, start, 0);
                        break;
                    }
                }
            }
            patternUsernamesAndHashtags(spannable, context);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    private static java.util.regex.Pattern linkPattern;
    private static List<Pattern> positions;

    private static List<Pattern> patternLink(String content) {
        try {
            if (positions == null) {
                positions = new ArrayList<>();
            }
            positions.clear();
            if (linkPattern == null) {
                // Compiled once and then reused. It matches only the scheme prefix; the link's
                // extent is worked out by the callers.
                linkPattern = java.util.regex.Pattern.compile("https?://", java.util.regex.Pattern.CASE_INSENSITIVE);
            }
            Matcher matcher = linkPattern.matcher(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                positions.add(Pattern.obtain(start, end, content.substring(start, end)));
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        return positions;
    }

    /**
     * Each value may carry several span objects, and all of them cover the same [start, end)
     * range. An out-of-range offset throws inside setSpan; the exception is logged, and spans set
     * before it remain.
     */
    private static void patternUsernamesAndHashtags(Spannable spannable, HyperContextValue textValue) {
        if (textValue == null) return;
        try {
            for (HyperContextValue.Value value : textValue.values) {
                for (Object object : value.whats) {
                    spannable.setSpan(object, value.start, value.end, 0);
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * One link match: the offsets of the scheme in the scanned text and the scheme text itself,
     * which later becomes the URL prefix.
     */
    private static class Pattern {
        String pattern;
        int start;
        int end;

        private Pattern(int start, int end, String pattern) {
            this.start = start;
            this.end = end;
            this.pattern = pattern;
        }

        public static Pattern obtain(int start, int end, String pattern) {
            return new Pattern(start, end, pattern);
        }
    }
}
