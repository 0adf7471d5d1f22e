/*
 * Computes a string hash that starts at zero and multiplies by 31 per character, and tests whether
 * a string is null or has zero length.
 */
package app.text;

import java.util.regex.Pattern;

public abstract class StringUtils {
	public static final int DEFAULT_HASH = 0;
	private static final int HASHING_SEED = 31;

	static {
		Pattern.compile("([\t\r\n])+");
	}
	
	public static int hash(final String s) {
		int h = DEFAULT_HASH;
		if (s.length() > 0) {
			final char[] val = s.toCharArray();
			for (int i = 0; i < val.length; i++) {
				// For "ab": 31*97+98 = 3105. Long strings overflow int and wrap silently.
				h = HASHING_SEED * h + val[i];
			}
		}
		return h;
	}
	
	public static boolean isEmpty(final String s) {
		return s == null || s.length() <= 0;
	}
}
