/*
 * Holds static file and package helpers: gzip compression and decompression between two paths, a
 * number built from the app's version name, and a file's MD5 as hex. None of them throw. Each
 * catches failures, prints the stack trace and reports them through its return value: false, 0 or
 * null.
 */
package com.dianping.networklog;

import android.content.Context;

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

	/**
	 * 128 KB read buffer used only by unCompress; compress and getMd5ByFile read in 1 KB chunks.
	 */
	private static final int BUFFER = 1024 * 128; // 缓存
	
	/**
	 * Returns true only when all of src was inflated and flushed to des. des is opened, creating
	 * or truncating it, before src, so a failure later can leave des empty or partly written.
	 */
	public static boolean unCompress(String src, String des){
		boolean isOk = false;
		GZIPInputStream gzipIn = null;
		FileOutputStream out = null;
		FileInputStream fileIn = null;
		byte[] buffer = new byte[BUFFER];
		int count = 0;
		try {
			out = new FileOutputStream(new File(des));
			fileIn = new FileInputStream(new File(src));
			gzipIn = new GZIPInputStream(fileIn);
			while((count = gzipIn.read(buffer)) != -1){
				out.write(buffer, 0, count);
			}
			out.flush();
			isOk = true;
		}catch(Exception e) {
			e.printStackTrace();
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (Exception es) {
					es.printStackTrace();
				}
			}
			if(gzipIn != null){
				try {
					gzipIn.close();
				} catch (Exception es) {
					es.printStackTrace();
				}
			}
			// Closing gzipIn also closes fileIn, so fileIn is closed by itself only when the
			// GZIPInputStream constructor failed, for example on a src that is not gzip.
			if(gzipIn == null && fileIn != null){
				try {
					fileIn.close();
				} catch (Exception es) {
					es.printStackTrace();
				}
			}
		}
		
		return isOk;
	}
	
	/**
	 * Returns true once src has been fully written to des as gzip.
	 */
	public static boolean compress(String src, String des) {
        	boolean isOk = false;
		FileInputStream fileInput = null;
		GZIPOutputStream gzipOut = null;
        	try {
            		fileInput = new FileInputStream(src);
            		int len;
			if(fileInput == null){
				return false;
			}
			gzipOut = new GZIPOutputStream(new FileOutputStream(des));
            		byte[] buffer = new byte[1024];
            		while ((len = fileInput.read(buffer)) > 0) {
                			gzipOut.write(buffer, 0, len);
            		}
            		fileInput.close();
            		// finish writes the gzip trailer, without which the output could not be read
            		// back.
            		gzipOut.finish();
            		gzipOut.close();
			isOk = true;
        	}catch (Exception e) {
        		e.printStackTrace();
        	}finally{
			if(fileInput != null){
				try {
					fileInput.close();
				} catch (Exception each) {
					each.printStackTrace();
				}
			}
			if(gzipOut != null){
				try {
					gzipOut.close();
				} catch (Exception each) {
					each.printStackTrace();
				}
			}
		}
		return isOk;
    	}
    	
    	/**
    	 * Takes the first run of digits and dots in versionName and drops the dots, e.g. "5.3.1
    	 * beta" gives "5.3.1", then 531; no digits, or too many digits for an int, returns 0.
    	 */
    	public static int getVersionCode(Context ctx) { 
    		int version = 0;
	        try { 
	            String versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName; 
	            Pattern pattern = Pattern.compile("(\\d+\\.?)+");
	            Matcher matcher = pattern.matcher(versionName);
	            if (matcher.find()) {
	                    version = Integer.parseInt(matcher.group().replace(".", ""));
	            }
	        } catch (Exception e) { 
	            e.printStackTrace();
	        } 
	        return version;
    	} 
    	
	public static String getMd5ByFile (String path) {
		// Stays null if the file is missing, cannot be read, or MD5 is unavailable.
		String value = null;
		FileInputStream in = null;
		byte [] bytes = new byte [1024];
		try {
			in = new FileInputStream(new File(path));
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			int length = -1;
			while((length = in.read(bytes)) != -1) {
				md5.update(bytes, 0, length);
			}
			// Signum 1 keeps the digest positive. The hex string is zero-padded to 32 characters.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}finally{
			if(in != null){
				try {
					in.close();
				} catch (Exception each) {
				}
			}
		}	
		return value;
	}
}
