package com.dianping.utils;

/**
 * Fixed identifiers for the live SDK; the APPID is held as a short.
 */
public class XMLiveConstants {

	// xm live SDK 的APPID
	public static final short IMSDK_APPID = 18;

}
