package com.telrenex.ets.hub.common.util;

import com.google.common.base.Objects;
import com.google.common.base.Strings;

/**
 * 문자열 처리 유틸 (모든 메소드는 null 을 허용한다)
 */
public class StringUtil {

	private StringUtil() {
	}

	/**
	 * null 안전 비교 (둘 다 null 이면 true)
	 */
	public static boolean equals(String str1, String str2) {
		return Objects.equal(str1, str2);
	}

	/**
	 * null 또는 "" 여부
	 */
	public static boolean isEmpty(String str) {
		return Strings.isNullOrEmpty(str);
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 문자열 길이 (null 이면 0)
	 */
	public static int length(String str) {
		return str == null ? 0 : str.length();
	}

	/**
	 * null 또는 "" 이면 기본값을 반환
	 */
	public static String nvl(String str, String defaultStr) {
		return isEmpty(str) ? defaultStr : str;
	}

	/**
	 * 문자열 내의 target 을 모두 replacement 로 치환 (정규식이 아닌 문자 그대로 치환, null 이면 null)
	 */
	public static String replaceAll(String str, String target, String replacement) {
		if (isEmpty(str) || isEmpty(target)) {
			return str;
		}
		return str.replace(target, Strings.nullToEmpty(replacement));
	}

	public static String toString(int value) {
		return String.valueOf(value);
	}
}
