package com.telrenex.ets.hub.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 날짜 유틸
 */
public class DateUtil {

	private DateUtil() {
	}

	/**
	 * 현재일자 (yyyyMMdd)
	 */
	public static String nowYYYYMMDD() {
		return now("yyyyMMdd");
	}

	/**
	 * 현재일시 밀리초까지 (yyyyMMddHHmmssSSS) : 전문 헤더 timeStamp
	 */
	public static String nowYYYYMMDDHH24MIssSSS() {
		return now("yyyyMMddHHmmssSSS");
	}

	private static String now(String pattern) {
		// SimpleDateFormat 은 thread-safe 하지 않으므로 매번 생성
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
