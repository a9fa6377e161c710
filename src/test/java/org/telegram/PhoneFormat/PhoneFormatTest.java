/*
 * Checks that PhoneFormat splits off the calling codes it recognises and groups the rest of the
 * digits, and that it returns other input unchanged.
 */
package org.telegram.PhoneFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhoneFormatTest {

    @Test
    public void formatsByTheShippedCallingCodesAndLeavesOthersAlone() {
        PhoneFormat format = new PhoneFormat();
        // Each case starts with '+'; the expected output puts the calling code first and then the
        // remaining digits in groups, and +852 shows a three-digit code split off whole.
        assertEquals("+1 555 0901", format.format("+15550901"));
        assertEquals("+44 770 090 0123", format.format("+447700900123"));
        assertEquals("+86 138 0013 8000", format.format("+8613800138000"));
        assertEquals("+852 55 501", format.format("+85255501"));
        // 999 is no calling code; a number without '+' is not known to carry one
        assertEquals("+9995550901", format.format("+9995550901"));
        assertEquals("15550901", format.format("15550901"));
    }
}
