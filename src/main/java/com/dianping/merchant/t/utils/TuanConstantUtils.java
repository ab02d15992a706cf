/*
 * Holds one string constant, TUAN_FUNCTIONID, with the value "4".
 */
package com.dianping.merchant.t.utils;

import com.meituan.android.paladin.b;

public class TuanConstantUtils {
	static{
		b.a("0692d4db1b2d371b7a9420d7bd9dc2fc");
	}

	public static final String TUAN_FUNCTIONID = "4";
}
