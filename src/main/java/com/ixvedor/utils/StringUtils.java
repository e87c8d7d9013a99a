/*
 * A string helper: hasText scans every character with Character.isWhitespace and returns at the
 * first one that is not whitespace.
 */
package com.ixvedor.utils;

public class StringUtils {

	/**
	 * True when the text is not null and holds a character that is not whitespace.
	 */
	public static boolean hasText(String str) {
		if (str == null) return false;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) return true;
		}
		return false;
	}

}
