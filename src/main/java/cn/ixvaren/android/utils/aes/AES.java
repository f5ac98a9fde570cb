/*
 * Generates random 128-bit AES keys and encrypts or decrypts byte arrays with javax.crypto, using
 * AES/ECB/NoPadding unless another transformation string is given. The raw-byte key overloads wrap
 * the bytes with toKey. Every path ends in the Key-and-algorithm variants, which get and
 * initialise a new Cipher on each call, so no cipher state is shared between calls. Failures from
 * the crypto provider reach the caller as checked exceptions, except in initSecretKey, which
 * returns an empty array instead.
 */
package cn.ixvaren.android.utils.aes;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    /**
	 * 
	 * ECB 电子密码本模式:(Electronic codebook)<br/>
	 * CBC 加密分组链接模式:(Cipher-block chaining)<br/>
	 * CFB 加密反馈模式:(Cipher feedback)<br/>
	 * OFB 输出反馈模式:(Output feedback)<br/>
	 * CTR 计数器模式<br/>
	 * PCBC 填充密码块链接模式(Plaintext Cipher Block Chaining)
	 * ===================================================<br/>
	 * NoPadding <br/>
	 * PKCS5Padding <br/>
	 * ISO10126Padding<br/>
	 */
	private static final String DEFAULT_CIPHER_ALGORITHM = "AES/ECB/NoPadding";// 默认的加密算法

	/**
	 * 算法名称
	 */
	private static final String KEY_ALGORITHM = "AES";

	/**
	 * 初始化密钥
	 */
	public static byte[] initSecretKey() {
		KeyGenerator kg = null;
		try {
			kg = KeyGenerator.getInstance(KEY_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Callers must check for this zero-length result before using it as a key.
			return new byte[0];
		}
		// 初始化128位的密匙
		kg.init(128);
		SecretKey secretKey = kg.generateKey();
		// Returns the 16 raw key bytes, which toKey can turn back into a Key.
		return secretKey.getEncoded();
	}

	/**
	 * The bytes are not checked here; Cipher.init throws InvalidKeyException if the length is not
	 * a valid AES key size.
	 */
	public static Key toKey(byte[] key) {
		// key转换
		return new SecretKeySpec(key, KEY_ALGORITHM);
	}

	/**
	 * 加密
	 */
	public static byte[] encrypt(byte[] data, Key key) throws Exception {

		return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
	}
	
	public static byte[] encrypt(byte[] data, byte[] key) throws Exception {

		return encrypt(data, key, DEFAULT_CIPHER_ALGORITHM);
	}
	
	public static byte[] encrypt(byte[] data, byte[] key,
                                 String cipherAlgorithm) throws Exception {

		// 还原密钥
		Key k = toKey(key);
		return encrypt(data, k, cipherAlgorithm);
	}

	/**
	 * 加密
	 * 
	 * @param content
	 *            需要加密的内容
	 * @param k
	 *            加密密钥
	 * @param cipherAlgorithm
	 *            加密算法
	 */
	public static byte[] encrypt(byte[] content, Key k,
                                 String cipherAlgorithm) throws Exception {
		// With the NoPadding default, the input length must be a multiple of 16 bytes. For
		// example, 32 bytes encrypt to 32 bytes, while 20 bytes make doFinal throw
		// IllegalBlockSizeException.
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);// 创建密码器

		cipher.init(Cipher.ENCRYPT_MODE, k);// 初始化

		return cipher.doFinal(content);// 加密
	}

	/**
	 * 解密
	 */
	public static byte[] decrypt(byte[] content, byte[] key) throws Exception {
		return decrypt(content, key, DEFAULT_CIPHER_ALGORITHM);
	}

	public static byte[] decrypt(byte[] content, Key k) throws Exception {
		return decrypt(content, k, DEFAULT_CIPHER_ALGORITHM);
	}
	
	public static byte[] decrypt(byte[] content, byte[] key, String cipherAlgorithm) throws Exception {

		// 还原密钥
		Key k = toKey(key);

		return decrypt(content, k, cipherAlgorithm);
	}

	/**
	 * 解密
	 * 
	 * @param content
	 *            待解密内容
	 * @param k
	 *            解密密钥
	 * @param cipherAlgorithm
	 *            加密算法
	 */
	public static byte[] decrypt(byte[] content, Key k, String cipherAlgorithm) throws Exception {
		// Decryption needs the same key bytes and the same transformation string used to encrypt,
		// or it throws or returns wrong bytes.
		Cipher cipher = Cipher.getInstance(cipherAlgorithm);
		// 初始化，设置为解密模式
		cipher.init(Cipher.DECRYPT_MODE, k);
		// 执行操作
		return cipher.doFinal(content);
	}

	/**
	 * 二进制byte数组按十进制返回字符串
	 */
	private static String showByteArray(byte[] buff) {
		if (buff == null)
			return null;
		StringBuilder sb = new StringBuilder("{");
		for (byte b : buff) {
			// Each byte is written as a signed decimal, so the bytes 0x01 and 0xFE give {1,-2}.
			sb.append(b).append(",");
		}
		// Removes the comma left after the last element.
		sb.deleteCharAt(sb.length() - 1);
		sb.append("}");
		return sb.toString();
	}
}
