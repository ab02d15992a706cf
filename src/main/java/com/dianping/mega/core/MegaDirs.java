/*
 * Default download folder "mega" under the app's external files directory; it is resolved when the
 * class loads, so Mega.init must have run first.
 */
package com.dianping.mega.core;

import java.io.File;

public class MegaDirs {

	static {
		com.meituan.android.paladin.b.a("f30e90862132911b7febcfc4130cdacd");
	}

	final static String megaDir = Mega.appContext.getExternalFilesDir(null).getAbsolutePath()  + File.separator + "mega";
}
