/*
 * Tests the hashing and encoding helpers: MD5 as lower-case hex over UTF-8 bytes, Hex encoding of
 * signed bytes, and Base64 decoding that skips line breaks and rejects characters outside the
 * alphabet.
 */
package cn.ixvaren.java.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

    @Test
    public void md5_isLowerCaseHexOfUtf8Bytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.md5("abc"));
        // "中文" in UTF-8
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", MD5Util.md5("中文"));
    }

    @Test
    public void hex_encodesNegativeBytesWithoutSignExtension() {
        // -1 must come out as ff and -128 as 80, two hex digits per byte, with no sign-extended
        // digits.
        assertEquals("00ff807f0a", Hex.encodeHexString(new byte[]{0, -1, -128, 127, 10}));
    }

    @Test
    public void base64_decodesWithPaddingAndLineBreaks() {
        assertArrayEquals("hello".getBytes(), Base64.decode("aGVs\nbG8="));
        assertArrayEquals(new byte[]{-1, -2, -3}, Base64.decode("//79"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void base64_rejectsIllegalCharacters() {
        Base64.decode("aGV*bG8=");
    }
}
