/*
 * Reversible packet scrambling: each byte is XORed with the key byte at its index modulo the key
 * length.
 */
package com.weltenia.api.util;

/**
 * 数据包加解密：与密钥字节循环异或，长度不变，再做一次即还原
 */
public class VerifyTools {

	/** 令牌还是 00000000 时（初始化、重新获取令牌）使用的固定密钥 */
	private static final byte[] SPECIFIC_KEY = {0x20, 0x26, 0x5A, (byte) 0xA5};

	public static byte[] tokensEncrypt(byte[] key, byte[] data) {
		byte[] result = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// Example: data 0x0F with key byte 0xF0 gives 0xFF, and XOR with 0xF0 again restores
			// 0x0F. The key must be non-empty, or the modulo throws.
			result[i] = (byte) (data[i] ^ key[i % key.length]);
		}
		return result;
	}

	public static byte[] tokensDecrypt(byte[] key, byte[] data) {
		return tokensEncrypt(key, data);
	}

	public static byte[] specificEncrypt(byte[] data) {
		return tokensEncrypt(SPECIFIC_KEY, data);
	}
}
