/*
 * Turns raw comment text into display text by replacing mentions that resolve to known users with
 * "@" plus the user's name, and records where each replacement sits. The constructor copies the
 * text into both content and format, then hands the object to the shared static formatter. The
 * formatter scans content with a regex, rewrites format in place, and appends one Value per
 * replaced mention, carrying a mention span and a color span. Matches whose id finds no user are
 * left unchanged in format.
 */
package org.telegram.ui.discover.api.model;

import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.URLSpanUserMention;

public class HyperContextValue {
    public static boolean formatHypertextEnable = false;
    public String content; // 原始数据
    public String format;  // 格式化数据

    /**
     * One entry per replaced mention, in the order the mentions appear in the text.
     */
    public List<Value> values = new ArrayList<>(10);

    public int length () {
        // Length of the formatted text, 0 when it is null or empty.
        return TextUtils.isEmpty(format) ? 0 : format.length();
    }

    private HyperContextValue (String content) {
        this.content = content;
        this.format = content;
        // Formatting happens once, here; later changes to content are not reflected in format or
        // values.
        formatter.format(this);
    }
    public static HyperContextValue formatHyperContext (String hyperContext) {
        return new HyperContextValue(hyperContext);
    }

    // ================================= Format =================================
    private interface IFormat {
        void format (HyperContextValue hyperContextValue);
    }

    private static IFormat formatter;

    static {
        formatter = new UserFormatImpl();
    }

    private static class UserFormatImpl implements IFormat {

        private static final String USER_REGEX = "(^|\\s)/[a-zA-Z@\\d_\\u4e00-\\u9fa5]{1,255}|(^|\\s|\\()@[a-zA-Z\\d_\\u4e00-\\u9fa5]{1,32}|(^|\\s|\\()#[\\w.]+|(^|\\s)\\$[A-Z]{3,8}([ ,.]|$)";
        /**
         * Compiled on first use and then reused by every instance.
         */
        private static Pattern userPattern;
        @Override
        public void format(HyperContextValue hyperContextValue) {
            try {
                if (userPattern == null) {
                    userPattern = Pattern.compile(USER_REGEX);
                }
                Matcher matcher = userPattern.matcher(hyperContextValue.content);
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    char c = hyperContextValue.content.charAt(start);
                    // The regex can capture a leading space or parenthesis; skipping it keeps only
                    // the marker and the name, so a match " @12" at index 2 starts at 3.
                    if (c != '@' && c != '#' && c != '/' && c != '$') {
                        start++;
                    }
                    String originUserName = hyperContextValue.content.subSequence(start, end).toString();
                    Integer userId = Utilities.parseInt(originUserName);
                    // Only matches that resolve to a cached user are rewritten; the rest stay as
                    // typed and add no Value.
                    TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(userId);
                    if (user == null) {
                        continue;
                    }
                    String formatUserName = "@"+UserObject.getUserName(user);
                    // the mention's place in the text formatted so far
                    int offset = start + hyperContextValue.format.length() - hyperContextValue.content.length();
                    // Earlier replacements shift positions by how much longer or shorter format
                    // has become than content. For "hi @12 x", with the user's name "abc", the
                    // offset is 3 and format becomes "hi @abc x", so a later mention is shifted by
                    // +1.
                    hyperContextValue.format = hyperContextValue.format.substring(0, offset) + formatUserName
                            + hyperContextValue.format.substring(offset + originUserName.length());
                    // The mention span carries the numeric user id, and the colored span covers
                    // the same range of format.
                    URLSpanUserMention urlSpanUserMention = new URLSpanUserMention("@" + user.id, 0);
                    hyperContextValue.values.add(
                            Value.create(String.valueOf(user.id),
                            offset, offset + formatUserName.length(),
                            urlSpanUserMention,
                            new ForegroundColorSpan(Theme.getColor("navigationBarSelector"))
                    ));
                }
            } catch (Exception e) {
                // Any exception, including a null content reaching the matcher, is logged and ends
                // the scan; format keeps the replacements made before it.
                FileLog.e(e);
            }
        }
    }

    // ================================= Value =================================
    public static class Value {
        /**
         * Span objects to apply over the start-to-end range of format.
         */
        public List<Object> whats = new ArrayList<>(10);
        /**
         * start and end index into format, not content; end is exclusive.
         */
        public int start;
        public int end;
        public String value;

        private Value (String value, int start, int end, Object... what) {
            for (Object o : what) {
                this.whats.add(o);
            }
            this.start = start;
            this.end = end;
            this.value = value;
        }

        public static Value create(String value, int start, int end, Object... what) {
            return new Value(value, start, end, what);
        }
    }
}
