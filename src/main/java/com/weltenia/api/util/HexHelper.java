/*
 * Converts between numbers, upper-case hex strings and byte arrays. Each byte maps to exactly two
 * hex characters.
 */
package com.weltenia.api.util;

/**
 * 十六进制与十进制、字节数组之间的转换（大写十六进制）
 */
public class HexHelper {

	/**
	 * Upper-case hex, zero-padded to an even length: 5 gives "05", 20260 gives "4F24".
	 */
	public static String DecConvertHex(long dec) {
		String hex = Long.toHexString(dec).toUpperCase();
		return hex.length() % 2 == 0 ? hex : "0" + hex;
	}

	/**
	 * Throws NumberFormatException on empty or non-hex input.
	 */
	public static long HexConverDec(String hex) {
		return Long.parseLong(hex, 16);
	}

	public static String bytesToHexString(byte[] bytes) {
		return bytesToHexString(bytes, bytes == null ? 0 : bytes.length);
	}

	/**
	 * A null array gives null. length must not exceed the array size, or indexing throws.
	 */
	public static String bytesToHexString(byte[] bytes, int length) {
		if (bytes == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Masking with 0xFF stops negative bytes from sign-extending; for example, (byte) 0xC0
			// prints "C0".
			sb.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return sb.toString();
	}

	public static byte[] hexStringToBytes(String hex) {
		// Reads two characters per byte, so with an odd-length string the last character is
		// ignored.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
