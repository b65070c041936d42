/*
 * Pads a day number to two digits, so 5 becomes "05" and 15 stays "15".
 */
package com.melvovik.app.utils;

/**
 * 日期文本工具
 */
public class DateStringUtils {

	/**
	 * 月记录里某一天的键，两位数字，如 "05"
	 */
	public static String getCurrentDay(int day) {
		return day < 10 ? "0" + day : String.valueOf(day);
	}
}
