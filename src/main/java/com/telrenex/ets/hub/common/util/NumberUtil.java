package com.telrenex.ets.hub.common.util;

import org.pmw.tinylog.Logger;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

/**
 * 숫자 변환 유틸
 */
public class NumberUtil {

	private NumberUtil() {
	}

	/**
	 * 문자열을 long 으로 변환 (천단위 콤마, 앞뒤 공백 허용)
	 * null, 공백 또는 숫자가 아니면 0
	 */
	public static long toLong(String str) {
		String value = CharMatcher.is(',').removeFrom(Strings.nullToEmpty(str)).trim();
		if (value.isEmpty()) {
			return 0L;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			Logger.warn("숫자 변환 오류 [" + str + "] → 0");
			return 0L;
		}
	}
}
