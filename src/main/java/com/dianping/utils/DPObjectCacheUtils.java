/*
 * Caches DPObject values as raw byte files in the app cache directory, one file per cache name.
 * The shared instance fixes that directory from the first Context it is given. put writes
 * serialized bytes and get reads a whole file back into a DPObject; any entry that fails to load
 * is deleted, so the next read just misses. Null or empty input removes the entry instead of
 * writing it. clear empties the directory on a background thread but keeps files with two
 * module-cache name prefixes.
 */
package com.dianping.utils;

import android.content.Context;

import com.dianping.archive.DPObject;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class DPObjectCacheUtils {

	static {
		b.a("138d4f12e90c3505c4329299e0ab3b62");
		
	}

	private final String TAG = DPObjectCacheUtils.class.getName();

	private File saveDir;

	private static DPObjectCacheUtils instance;

	private DPObjectCacheUtils(Context context) {
		this.saveDir = context.getCacheDir();
	}

	/**
	 * Only the first call's context sets saveDir; later calls return the same instance and ignore
	 * their argument.
	 */
	public static DPObjectCacheUtils getInstance(Context context) {
		if (instance == null) {
			instance = new DPObjectCacheUtils(context);
		}
		return instance;
	}

	public DPObject get(String cacheName) {
		FileInputStream fis = null;
		DPObject dpObject = null;
		File file = new File(saveDir, cacheName);
		try {
			fis = new FileInputStream(file);
			// The buffer is sized by available() and filled with a single read call, so the object
			// is parsed from whatever bytes that read returned.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			dpObject = new DPObject(data, 0, data.length);
		} catch (Exception e) {
			DSLog.e(TAG, e.getMessage());
			file.delete();
		} finally {
			try {
				if (fis != null) {
					fis.close();				
				}
				// an entry that could not be read is dropped
				if (dpObject == null) {
					file.delete();
				}
			} catch (Exception e) {
				DSLog.e(TAG, e.getMessage());
			} 						
		}
		return dpObject;
	}

	public void put(byte[] dpObject, String cacheName) {
		File file = new File(saveDir, cacheName);
		// Deleting here means a later get on this name throws on open, logs and returns null.
		if (dpObject == null || dpObject.length == 0) {
			file.delete();
			return;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			fos.write(dpObject);
		} catch (Exception e) {
			DSLog.e(TAG, e.getMessage());
			// A failed write removes the partial file so get cannot parse a truncated entry.
			file.delete();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				DSLog.e(TAG, e.getMessage());
			}
		}
	}

	public void put(DPObject dpobject, String cacheName) {
		if (dpobject != null) {
			put(dpobject.toByteArray(), cacheName);
		} else {
			// A null object becomes an empty array, which the byte overload treats as a delete.
			put(new byte[0], cacheName);
		}
	}

	/**
	 * Returns before deletion finishes, so a put made right after can still be removed.
	 */
	public void clear() {
		new Thread() {
			@Override
			public void run() {
				deleteFilesByDirectory(saveDir);
			}
		}.start();
	}

	/**
	 * Only tests that the file exists, so an unreadable entry still counts until get deletes it.
	 */
	public boolean constains(String name) {
		File file = new File(saveDir, name);
		return file.exists();
	}

	private void deleteFilesByDirectory(File file) {
		try {
			if (file != null && file.exists() && file.isDirectory()) {
				if (file.listFiles() == null || file.listFiles().length <= 0) {
					return;
				}
				// Subdirectories are emptied recursively before being deleted; names with either
				// prefix are skipped at every level, so a matching directory keeps its contents.
				for (File item : file.listFiles()) {
					if (!(item.getName().startsWith("common_entrance_module_cache_") || item.getName()
							.startsWith("frequency_operate_module_cache_"))) {
						if (item.isDirectory()) {
							deleteFilesByDirectory(item);
						}
						item.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
