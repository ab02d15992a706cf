/*
 * Converts between delimited strings and string collections or arrays in both directions. The
 * toStr overloads join, while toArr, toArrayList and toSet split, with the last two filling a new
 * collection through toCollection. Null or empty input gives "" when joining and null when
 * splitting.
 */
package com.dianping.web.zeus.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Collection2StrUtils {

	/**
	 * Appends every element followed by the separator, then trims one separator's length from the
	 * end. For example, ["a","b"] with "," builds "a,b," and returns "a,b". Null elements appear
	 * as "null".
	 */
	public static String toStr(Collection<String> source, String split) {
		if (isEmpty(source)) {
			return "";
		} else {
			StringBuffer bfBuffer = new StringBuffer();
			Iterator<String> ite = source.iterator();
			while (ite.hasNext()) {
				bfBuffer.append(ite.next()).append(split);
			}
			String retValueString = bfBuffer.toString();

			// drop the trailing separator (a null separator is appended as "null")
			return retValueString.substring(0, retValueString.length()
					- String.valueOf(split).length());
		}
	}

	public static String toStr(String[] source, String split) {
		return isEmpty(source) ? "" : toStr(Arrays.asList(source), split);
	}

	public static String[] toArr(String source, String split) {
		// String.split treats the separator as a regular expression, so "." or "|" must be
		// escaped, and trailing empty fields are dropped.
		return TextUtils.isEmpty(source) ? null : source.split(split);
	}

	public static ArrayList<String> toArrayList(String source, String split) {
		if (TextUtils.isEmpty(source)) {
			return null;
		} else {
			ArrayList<String> retList = new ArrayList<String>();
			toCollection(retList, source, split);

			return retList;
		}
	}

	public static Set<String> toSet(String source, String split) {
		if (TextUtils.isEmpty(source)) {
			return null;
		} else {
			// Duplicate fields collapse to one entry, and the split order is not kept.
			Set<String> set = new HashSet<String>();
			toCollection(set, source, split);

			return set;
		}
	}

	/**
	 * Callers reject empty source before calling this, so toArr never returns null here.
	 */
	private static void toCollection(Collection<String> collection,
			String source, String split) {
		collection.addAll(Arrays.asList(toArr(source, split)));
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.size() == 0;
	}

	public static boolean isEmpty(Object[] arr) {
		return arr == null || arr.length == 0;
	}
}
