/*
 * Computes the MD5 digest of a string and renders it as lowercase hex, two characters per byte, so
 * the 16-byte digest becomes 32 characters.
 */
package com.cyvitra.app.compts.utils;

import java.security.MessageDigest;

public class MD5Utils {
	private final static String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d",
			"e", "f" };

	/*
	 * MD5加密
	 * 
	 * @param 加密文本
	 * 
	 * @return 加密结果
	 */
	public static String MD5Encode(final String strSource, final String encode) {
		String resultString = null;
		try {
			resultString = new String(strSource);
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null or empty encode hashes the bytes from the platform default charset; any other
			// value is used as the charset name.
			resultString = (encode == null || "".equals(encode))
					? byteArrayToHexString(md.digest(resultString.getBytes()))
					: byteArrayToHexString(md.digest(resultString.getBytes(encode)));
		} catch (Exception ex) {
		}

		return resultString;
	}

	public static String byteArrayToHexString(final byte[] bytesSource) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytesSource.length; i++) {
			buffer.append(byteToHexString(bytesSource[i]));
		}
		return buffer.toString();
	}

	public static String byteToHexString(final byte b) {
		int n = b;
		// Java bytes are signed, so adding 256 maps them onto 0..255; for example 0xAB arrives as
		// -85, becomes 171, and splits into d1 = 10 and d2 = 11, giving "ab".
		if (n < 0) {
			n += 256;
		}

		int d1 = n / 16;
		int d2 = n % 16;
		return hexDigits[d1] + hexDigits[d2];
	}
}
