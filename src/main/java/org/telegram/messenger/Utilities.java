/*
 * Holds the shared dispatch queues and small text helpers: hex encoding of bytes and pulling an
 * integer out of text.
 */
package org.telegram.messenger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utilities {

    private static final Pattern pattern = Pattern.compile("-?[0-9]+");

    public static volatile DispatchQueue stageQueue = new DispatchQueue("stageQueue");
    public static volatile DispatchQueue globalQueue = new DispatchQueue("globalQueue");

    /**
     * Writes two uppercase hex digits per byte; for example, {0x0A, (byte) 0xFF} gives "0AFF". The
     * & 0xff keeps negative bytes from formatting as sign-extended ints.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xff));
        }
        return builder.toString();
    }

    /** The leading integer of the text (digits after an optional minus sign), or 0. */
    public static Integer parseInt(CharSequence value) {
        if (value == null) {
            return 0;
        }
        Matcher matcher = pattern.matcher(value);
        // find takes the first match anywhere in the text, so "ab-12c3" gives -12. Too many digits
        // overflow int and give 0.
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group());
            } catch (NumberFormatException ignore) {
            }
        }
        return 0;
    }
}
