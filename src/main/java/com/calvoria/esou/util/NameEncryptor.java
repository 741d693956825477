/*
 * Hashes key + name, as UTF-8, with MD5 for the request signatures.
 */
package com.calvoria.esou.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way names: the lowercase hex MD5 of key + name.
 */
public class NameEncryptor {

	public static String encrypt(String key, String name) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(key + name).getBytes(StandardCharsets.UTF_8));
			// Signum 1 keeps the number positive, and %032x restores leading zeros that BigInteger
			// drops, so a digest starting 0x0a still gives 32 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
