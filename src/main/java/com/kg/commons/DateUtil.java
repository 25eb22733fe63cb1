package com.kg.commons;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final String DIGITS = "〇一二三四五六七八九";

	/**
	 * The date in Chinese upper-case numerals, e.g. 二〇二六年十二月十七日.
	 */
	public static String dataToUpper(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		StringBuilder upper = new StringBuilder();
		for (char digit : String.valueOf(cal.get(Calendar.YEAR)).toCharArray()) {
			upper.append(DIGITS.charAt(digit - '0'));
		}
		return upper.append('年').append(number(cal.get(Calendar.MONTH) + 1)).append('月')
				.append(number(cal.get(Calendar.DAY_OF_MONTH))).append('日').toString();
	}

	/**
	 * 1 to 31: 10 is 十, 12 is 十二, 20 is 二十, 31 is 三十一.
	 */
	private static String number(int n) {
		String tens = n < 10 ? "" : (n < 20 ? "" : String.valueOf(DIGITS.charAt(n / 10))) + "十";
		return tens + (n % 10 == 0 ? "" : String.valueOf(DIGITS.charAt(n % 10)));
	}
}
