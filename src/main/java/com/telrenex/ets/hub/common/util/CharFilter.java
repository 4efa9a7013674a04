/*
 * Keeps only the digits of a string; one shared matcher does the filtering and the private
 * constructor blocks instances.
 */
package com.telrenex.ets.hub.common.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

/**
 * 문자 필터 유틸
 */
public class CharFilter {

	/**
	 * Matches only ASCII '0' to '9', so other Unicode digits such as full-width ones are removed
	 * too.
	 */
	private static final CharMatcher DIGITS = CharMatcher.inRange('0', '9');

	private CharFilter() {
	}

	/**
	 * 숫자(0-9)만 남긴다. (null 이면 "")
	 * 예) "2024-01-31 10:20:30" → "20240131102030", "123-45-67890" → "1234567890"
	 */
	public static String retainDigits(String str) {
		return DIGITS.retainFrom(Strings.nullToEmpty(str));
	}
}
