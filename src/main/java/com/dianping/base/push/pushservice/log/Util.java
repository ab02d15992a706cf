/*
 * Static helpers for files and the package: gzip compression and decompression between two file
 * paths, a numeric code taken from the app's version name, and a hex MD5 of a file's contents.
 * Each helper catches its own exceptions and reports failure through its return value (false, 0 or
 * null) instead of throwing.
 */
package com.dianping.base.push.pushservice.log;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Util {
	private static final int BUFFER = 4096;

	public static boolean unCompress(String srcFile, String dirPath) {
		FileOutputStream out = null;
		GZIPInputStream zin = null;
		FileInputStream fileIn = null;
		try {
			// dirPath is opened as the output file itself, not as a directory, and it is created
			// before the source file is opened.
			out = new FileOutputStream(new File(dirPath));
			fileIn = new FileInputStream(new File(srcFile));
			zin = new GZIPInputStream(fileIn);
			int c;
			byte[] buf = new byte[BUFFER];
			while ((c = zin.read(buf)) != -1) {
				out.write(buf, 0, c);
			}
			out.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (zin != null) {
				try {
					zin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Closing the GZIPInputStream also closes fileIn, so fileIn is closed directly only
			// when the gzip wrapper was never built, for example when the source is not in gzip
			// format.
			if (zin == null && fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	public static boolean compress(String filePath, String gzFileName) {
		FileInputStream fin = null;
		GZIPOutputStream gzout = null;
		try {
			fin = new FileInputStream(filePath);
			if (fin != null) {
				gzout = new GZIPOutputStream(new FileOutputStream(gzFileName));
				byte[] buf = new byte[1024];
				int num;
				while ((num = fin.read(buf)) > 0) {
					gzout.write(buf, 0, num);
				}
				fin.close();
				// finish writes the gzip trailer, and closing the streams a second time in finally
				// is harmless.
				gzout.finish();
				gzout.close();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (gzout != null) {
				try {
					gzout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}
	
    public static int getVersionCode(Context context) {
    	int code = 0;
    	String versionName = null;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// The first run of digits and dots is taken and its dots are removed, so a version
			// name of 7.2.1 gives 721. A name with no digits leaves 0, and a run too long for an
			// int makes parseInt throw, which also returns 0.
			Pattern regex = Pattern.compile("(\\d+\\.?)+");
			Matcher matcher = regex.matcher(versionName);
			if (matcher.find()) {
				String versionCode = matcher.group();
				versionCode = versionCode.replace(".", "");
				code = Integer.parseInt(versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return code;
    }
    
	public static String getMd5ByFile(String filePath) {
		String value = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(new File(filePath));
			MessageDigest digester = MessageDigest.getInstance("MD5");
			byte[] bytes = new byte[1024];
			int byteCount;
			while ((byteCount = in.read(bytes)) != -1) {
				digester.update(bytes, 0, byteCount);
			}
			// Signum 1 makes the digest bytes read as an unsigned value, so the hex text is never
			// negative.
			BigInteger bi = new BigInteger(1, digester.digest());
			// toString(16) drops leading zeros, so the hex string is padded to 32
			// characters.
			value = String.format("%032x", bi);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Null when the file cannot be opened or read.
		return value;
	}
}
