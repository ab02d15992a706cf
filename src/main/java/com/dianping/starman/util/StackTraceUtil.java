/*
 * Renders a throwable's stack trace into a String. The writer is closed in finally even if
 * printing fails.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.PaladinResources;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {
	static {
		PaladinResources.record("7e5552b6f38a66b143087e63e65387b6");
	}

	public static String getStackTraceString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		try {
			t.printStackTrace(pw);
			return sw.toString();
		} finally {
			pw.close();
		}
	}
}
