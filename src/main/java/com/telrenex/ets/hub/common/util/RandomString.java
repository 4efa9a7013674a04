package com.telrenex.ets.hub.common.util;

import java.security.SecureRandom;
import java.util.Random;
import java.util.regex.Pattern;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

/**
 * 정규식(문자 클래스)에 맞는 문자들로 임의 문자열 생성
 * 예) new RandomString("[a-zA-Z0-9]+$", 0).getString(5, "") → 영문 대소문자/숫자 5자리
 */
public class RandomString {

	private static final Random RANDOM = new SecureRandom();

	/** 사용 가능한 문자 목록 (출력 가능한 ASCII 중 정규식에 맞는 문자) */
	private final String chars;

	/**
	 * @param pattern 한 글자씩 검사할 정규식
	 * @param flags   java.util.regex.Pattern 플래그 (0: 없음, Pattern.CASE_INSENSITIVE 등)
	 */
	public RandomString(String pattern, int flags) {
		Pattern regex = Pattern.compile(pattern, flags);
		StringBuilder sb = new StringBuilder();
		for (char c = 0x21; c < 0x7F; c++) {
			if (regex.matcher(String.valueOf(c)).matches()) {
				sb.append(c);
			}
		}
		this.chars = sb.toString();
	}

	/**
	 * @param length  생성할 길이
	 * @param exclude 제외할 문자들 (null 또는 "" 이면 제외 없음)
	 */
	public String getString(int length, String exclude) {
		String pool = CharMatcher.anyOf(Strings.nullToEmpty(exclude)).removeFrom(chars);
		if (pool.isEmpty()) {
			throw new IllegalArgumentException("사용 가능한 문자가 없습니다.");
		}
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(pool.charAt(RANDOM.nextInt(pool.length())));
		}
		return sb.toString();
	}
}
