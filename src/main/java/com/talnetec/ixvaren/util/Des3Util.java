/*
 * Encrypts text with Triple DES under a fixed built-in key and returns the cipher bytes as a
 * single line of Base64.
 */
package com.talnetec.ixvaren.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加密（DESede/ECB/PKCS5Padding，结果为 Base64 文本），用于收款码内容和手势密码；
 * 服务器用同一密钥解密
 */
public class Des3Util {

    private static final String SECRET_KEY = "ixvaren-wallet-des3-key!";
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encode(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(UTF_8), "DESede"));
            // NO_WRAP puts the Base64 output on one line with no line breaks.
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, such as a rejected key or cipher setup, is rethrown as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
