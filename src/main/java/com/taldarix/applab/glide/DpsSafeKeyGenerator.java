/*
 * Turns a Glide key into a file name for the disk cache. The key writes itself into a SHA-256
 * digest, and the 32 digest bytes become 64 lowercase hex characters.
 */
package com.taldarix.applab.glide;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The file name Glide's disk cache gives a key: the SHA-256 of the key, in hex.
 */
@Singleton
public class DpsSafeKeyGenerator
{
	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	@Inject
	public DpsSafeKeyGenerator()
	{
	}

	public String getSafeKey(Key key)
	{
		try
		{
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			key.updateDiskCacheKey(messageDigest);
			byte[] digest = messageDigest.digest();
			// Each byte takes two characters, its high nibble first. For example, byte 0xA7 (-89)
			// gives (-89 >> 4) & 0xf = 10, which is 'a', and -89 & 0xf = 7, which is '7', so it
			// becomes "a7".
			char[] hex = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++)
			{
				hex[2 * i] = HEX_DIGITS[(digest[i] >> 4) & 0xf];
				hex[2 * i + 1] = HEX_DIGITS[digest[i] & 0xf];
			}
			return new String(hex);
		}
		catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
		{
			// Both checked failures come from the platform or the key's charset, so they are
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
