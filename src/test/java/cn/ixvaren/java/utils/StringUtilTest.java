/*
 * Unit tests for the StringUtil text helpers and MathUtil.getPercent: emptiness, shortening with
 * an ellipsis, mainland mobile numbers, counter, size and duration texts, and hex and MD5
 * conversions.
 */
package cn.ixvaren.java.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void isEmpty_countsNullTextAndBlanks() {
        assertTrue(StringUtil.isEmpty(null));
        // The literal text null counts as empty, as do null and whitespace-only text; a letter
        // with blanks around it does not.
        assertTrue(StringUtil.isEmpty("null"));
        assertTrue(StringUtil.isEmpty(" \t\n"));
        assertFalse(StringUtil.isEmpty(" a "));
    }

    @Test
    public void genEllipticalString_keepsMaxLengthCharacters() {
        // maxLength counts the characters kept. In middle mode 6 keeps the first 3 and the last 3
        // of abcdefghij around the ellipsis. The two-argument form cuts at the end, and text
        // within the limit comes back unchanged.
        assertEquals("abc...hij", StringUtil.genEllipticalString("abcdefghij", 6, StringUtil.EllipMode.MIDDLE, null));
        assertEquals("...ghij", StringUtil.genEllipticalString("abcdefghij", 4, StringUtil.EllipMode.START, null));
        assertEquals("abcd...", StringUtil.genEllipticalString("abcdefghij", 4));
        assertEquals("abc", StringUtil.genEllipticalString("abc", 4));
    }

    @Test
    public void cnMobileNumber_withAndWithoutRegionCode() {
        assertTrue(StringUtil.isCNMobileNumber("+8613812345678"));
        assertTrue(StringUtil.isCNMobileNumber("13812345678"));
        assertFalse(StringUtil.isCNMobileNumber("23812345678"));
        assertFalse(StringUtil.isCNMobileNumber("1381234567"));
        assertEquals("13812345678", StringUtil.filterCNRegionCode("+8613812345678"));
        assertEquals("13812345678", StringUtil.filterCNRegionCode("8613812345678"));
    }

    @Test
    public void countAndSizeTexts() {
        assertEquals("", StringUtil.genNewMsgCountString(0));
        assertEquals("99", StringUtil.genNewMsgCountString(99));
        assertEquals("99+", StringUtil.genNewMsgCountString(100));
        assertEquals("99", StringUtil.genNewMsgCountStringMax99(100));
        assertEquals("1023B", StringUtil.getFileSize(1023));
        // Sizes are truncated: 1536 bytes is 1.5K but shows as 1K, and 1048575, one byte under
        // 1024 times 1024, stays at 1023K.
        assertEquals("1K", StringUtil.getFileSize(1536));
        assertEquals("1023K", StringUtil.getFileSize(1048575));
        assertEquals("2G", StringUtil.getFileSize(2L * 1024 * 1024 * 1024));
        assertEquals("01:02:05", StringUtil.genTimeString(3725));
        assertEquals("01:05", StringUtil.genTimeString(65));
    }

    @Test
    public void hexConversions() {
        assertEquals("00FF7F", StringUtil.byte2hex(new byte[]{0, -1, 127}));
        assertEquals("abc", new String(StringUtil.hex2byte("616263".getBytes())));
        assertEquals("abc", StringUtil.hex2bin(StringUtil.bin2hex("abc")));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtil.toMD5String("abc"));
        // The 16-character form is the middle of the 32-character digest, characters 9 to 24, as
        // the two expected values show.
        assertEquals("3cd24fb0d6963f7d", StringUtil.toMD5String16("abc"));
    }

    @Test
    public void mathUtil_getPercentTruncates() {
        // 1 of 3 is 33.3 percent and gives 33, so the fraction is dropped.
        assertEquals(33, MathUtil.getPercent(1, 3));
        assertEquals(100, MathUtil.getPercent(5, 5));
    }
}
