/*
 * Immutable view of one cached row, holding its payload bytes, save time and expiry value, with
 * expiry checks and string decoding in EfteCore's charset.
 */
package com.dianping.efte.cache;

import com.dianping.efte.EfteCore;
import com.dianping.efte.util.EfteLog;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * 返回缓存的数据
 */
public class DSCacheData {

	private final byte[] data;
	private final long addTime;
	private final long expiredTime;

	public DSCacheData(byte[] data, long addTime, long expiredTime) {
		this.data = data;
		this.addTime = addTime;
		this.expiredTime = expiredTime;
	}

	/**
	 * 判断是否过期了
	 * 
	 * @param currentTime
	 *            指定时间
	 * @return true, 已经过期
	 */
	public boolean isDue(long currentTime) {
		// expiredTime is a duration after addTime, and reaching the end is not yet due: with
		// addTime 1000 and expiredTime 500, the entry is due from 1501.
		return (addTime + expiredTime < currentTime);
	}

	/**
	 * 判断是否过期了
	 * 
	 * @return true, 已经过期
	 */
	public boolean isDue() {
		return isDue(System.currentTimeMillis());
	}

	public byte[] rawData() {
		return data;
	}

	public long addTime() {
		return addTime;
	}

	public Date addDate() {
		return new Date(addTime);
	}

	public long expiredTime() {
		return expiredTime;
	}

	public String dataAsString() {
		String data = null;
		try {
			// Returns null when the charset is unsupported, after logging the error.
			data = new String(this.data, EfteCore.getInstance().charsetName());
		} catch (UnsupportedEncodingException e) {
			EfteLog.e(e.getLocalizedMessage());
		}
		return data;
	}

	@Override
	public String toString() {
		return new StringBuilder(this.addDate().toString()).append(">>>").append(dataAsString()).toString();
	}
}
