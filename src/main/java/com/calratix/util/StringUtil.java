package com.calratix.util;

import java.util.List;
import java.util.Map;

/**
 * 문자열 변환 유틸.
 */
public class StringUtil {
	/**
	 * null이면 빈 문자열.
	 */
	public static String nullConvert(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * null 또는 빈 문자열이면 기본값.
	 */
	public static String nullConvert(Object value, String defaultValue) {
		String str = nullConvert(value);
		return str.equals("") ? defaultValue : str;
	}

	/**
	 * 정수값. null 이거나 숫자가 아니면 0.
	 */
	public static int zeroConvert(Object value) {
		try {
			return Integer.parseInt(nullConvert(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 한글 포함 여부.
	 */
	public static boolean checkHangul(String value) {
		return value != null && value.matches(".*[\\u3131-\\u318E\\uAC00-\\uD7A3].*");
	}

	/**
	 * 목록을 구분자로 연결. key가 있으면 목록의 map에서 key의 값을 연결한다.
	 */
	public static String convertArrayToString(List list, String delimiter, String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) sb.append(delimiter);
			sb.append(nullConvert(key == null ? list.get(i) : ((Map) list.get(i)).get(key)));
		}
		return sb.toString();
	}
}
