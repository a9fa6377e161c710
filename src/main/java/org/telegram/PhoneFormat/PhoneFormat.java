package org.telegram.PhoneFormat;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.FileLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;

/**
 * Formats a phone number for display over the calling codes of assets/countries.txt:
 * "+&lt;calling code&gt; &lt;national number in groups&gt;", e.g. "+44 770 090 0123".
 * A number without a leading '+' or with no known calling code is returned as it is.
 */
public class PhoneFormat {

    private static volatile PhoneFormat Instance;

    private final HashSet<String> callingCodes = new HashSet<>();
    private int maxCodeLength;

    public static PhoneFormat getInstance() {
        PhoneFormat localInstance = Instance;
        if (localInstance == null) {
            synchronized (PhoneFormat.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new PhoneFormat();
                }
            }
        }
        return localInstance;
    }

    public PhoneFormat() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(ApplicationLoader.applicationContext.getAssets().open("countries.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String code = line.split(";")[0];
                callingCodes.add(code);
                maxCodeLength = Math.max(maxCodeLength, code.length());
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    public String format(String orig) {
        if (orig == null || !orig.startsWith("+")) {
            return orig;
        }
        String digits = orig.replaceAll("[^0-9]", "");
        // calling codes are prefix-free, so the first one that matches is the one
        for (int length = 1; length <= Math.min(maxCodeLength, digits.length() - 1); length++) {
            String code = digits.substring(0, length);
            if (callingCodes.contains(code)) {
                return "+" + code + " " + group(digits.substring(length));
            }
        }
        return orig;
    }

    /** Groups of three digits, ending in a group of three or four (never of one or two): 555 0301, 770 090 0123, 138 0013 8000. */
    private static String group(String number) {
        StringBuilder result = new StringBuilder();
        int start = 0;
        while (number.length() - start > 4) {
            int left = number.length() - start;
            int length = left == 8 ? 4 : left == 5 ? 2 : 3;
            result.append(number, start, start + length).append(' ');
            start += length;
        }
        return result.append(number.substring(start)).toString();
    }
}
