/*
 * Decodes standard Base64 text into bytes by collecting six bits per alphabet character and
 * writing a byte whenever eight or more bits are buffered.
 */
package cn.ixvaren.java.utils;

import java.io.ByteArrayOutputStream;

public class Base64 {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /**
     * 解码 Base64 文本。空白字符被跳过，遇到 '=' 结束；其他非法字符抛出 IllegalArgumentException
     */
    public static byte[] decode(String source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(source.length() * 3 / 4);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '=') break;
            if (Character.isWhitespace(c)) continue;
            int value = ALPHABET.indexOf(c);
            if (value < 0) {
                throw new IllegalArgumentException("Illegal base64 character: " + c);
            }
            // Only the lowest bits-plus-eight bits of buffer are ever read, so high bits lost to
            // shifting do no harm; e.g. "TWE=" builds 19, then 1238 (writes 77), then 79236
            // (writes 97), and '=' stops with two leftover bits dropped.
            buffer = (buffer << 6) | value;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write((buffer >> bits) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
