/*
 * Masks passwords with a reversible XOR against the SEED number. encryptPassword XORs the password
 * bytes, read as one BigInteger, with SEED and prints the result in hex after the ENCRYPTED
 * marker. decryptPassword returns text without the marker unchanged, and otherwise parses the hex
 * and XORs it with the same SEED.
 */
package com.quaralia.dxp.util;

import java.math.BigInteger;

import org.apache.log4j.Logger;

/**
 * 解密工具类
 *
 */
public class DecryptUtil
{
	private static final int RADIX = 16;

	private static final String SEED = "0933910847463829827159347601486730416058";

	private static final String ENCRYPTED = "Encrypted ";

	private static Logger logger = Logger.getLogger(DecryptUtil.class);

	/**
	 * 解密密码
	 * 
	 * @param encrypted
	 * @return
	 */
	public static String decryptPassword(String encrypted) {
		if (null == encrypted) {
			return "";
		}
		if (encrypted.length() == 0) {
			return "";
		}
		//判断密码是否为密文
		if (!encrypted.startsWith(ENCRYPTED)) {
			return encrypted;
		}
		//去除加密标记
		encrypted = encrypted.split(" ")[1];
		BigInteger biConfuse = new BigInteger(SEED);
		try {
			BigInteger biR1 = new BigInteger(encrypted, RADIX);
			BigInteger biR0 = biR1.xor(biConfuse);
			return new String(biR0.toByteArray());
		}
		catch (Exception e) {
			// A malformed hex string ends here and gives "", the same result as null or empty
			// input.
			logger.info(e);
			return "";
		}
	}
	
	/**
	 * 加密密码
	 * 
	 * @param password
	 * @return
	 */
	public static String encryptPassword(String password) {
		if (null == password) {
			return "";
		}
		if (password.length() == 0) {
			return "";
		}
		BigInteger biPasswd = new BigInteger(password.getBytes());
		BigInteger biR0 = new BigInteger(SEED);
		BigInteger biR1 = biR0.xor(biPasswd);
		
		return ENCRYPTED + biR1.toString(RADIX);
	}
}
