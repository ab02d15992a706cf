/*
 * Static helpers that turn numbers into display text through DecimalFormat patterns, split a code
 * string into four-character groups, and test whether a string holds only the digits 0 to 9.
 */
package com.dianping.merchant.t.utils;

import com.meituan.android.paladin.b;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class StringConvertUtils {
	static{
		b.a("d02e2659fda51d3d6091652337dfa011");
	}
	private StringConvertUtils(){}

	/**
	 * Keeps exactly two decimals and groups the integer part in threes, e.g. 1234567.5 gives
	 * "1,234,567.50".
	 */
	public static String formatMoney(double money) {
		DecimalFormat format = new DecimalFormat();
		format.applyPattern("##,###,##0.00");
		return format.format(money);
	}

	/**
	 * Up to two decimals with trailing zeros dropped, so 2.0 gives "2" and 3.14159 gives "3.14".
	 */
	public static String setCount(double count) {
		DecimalFormat format = new DecimalFormat();
		format.applyPattern("##,###,##0.##");  //保留2位小数
		return format.format(count);
	}

	/**
	 * The input is a fraction: 0.1234 is scaled to 12.34 and returned as "12.34%".
	 */
	public static String setPercent(double count) {
		DecimalFormat format = new DecimalFormat();
		format.applyPattern("##,###,##0.##");  //保留2位小数
		return format.format(count * 100) + "%";
	}

	// Splits the number into groups of four characters separated by two spaces
	public static String setConsumeNum(String consumeNum){
		String setConsumeNum = "";
		if (consumeNum!= null && consumeNum.length()>0){
			StringBuffer sb = new StringBuffer(consumeNum);
			int i=0;
			// Trace for "123456789": the loop runs twice and yields "1234  5678  ", then the tail
			// adds "9".
			for(i=0; i< consumeNum.length()/4; i++){
				setConsumeNum = setConsumeNum + sb.substring(i*4, i*4+4)+"  ";
			}
			setConsumeNum = setConsumeNum + sb.substring(i*4,consumeNum.length());
		}
		return setConsumeNum;
	}

	public static boolean isNumeric(String str){
		// The star also allows zero digits, so an empty string returns true.
		Pattern pattern = Pattern.compile("[0-9]*");
		if (!pattern.matcher(str).matches()){
			return false;
		}else {
			return true;
		}
	}
}
