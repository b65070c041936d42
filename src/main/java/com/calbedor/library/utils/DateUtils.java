/*
 * Pads months to two digits and parses a yyyyMM month string plus a dd day string into a Date.
 */
package com.calbedor.library.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 两位数的月份，如 3 -> "03"
	 */
	public static String getMonthString(int month) {
		return month < 10 ? "0" + month : String.valueOf(month);
	}

	/**
	 * 由月份 "201603" 和日 "05" 得到日期
	 */
	public static Date getDate(String month, String day) {
		try {
			// The concatenation must form exactly yyyyMMdd, as in "201603" + "05". A parse failure
			// becomes IllegalArgumentException.
			return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(month + day);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
