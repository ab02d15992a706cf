/*
 * Keeps returned byte arrays for reuse until their total length reaches sizeLimit. Each pooled
 * array sits in two lists at once. One is in return order, so the oldest is evicted first; the
 * other is sorted by length, for best-fit lookup. currentSize is their combined length, and all
 * access is synchronized on the pool.
 */
package com.dianping.starman.util;

import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class ByteArrayPool {
	private List<byte[]> recentBuffers = new LinkedList<byte[]>();
	private List<byte[]> sortedBuffers = new ArrayList<byte[]>(64);
	private int currentSize = 0;
	private final int sizeLimit;

	static {
		PaladinResources.record("816a39ab917e94e7899b28718eb7e2a9");
	}
	
	/** 按元素byte[]长度排序 */
	protected static final Comparator<byte[]> SIZE_COMPARATOR = new Comparator<byte[]>() {
		@Override
		public int compare(byte[] lhs, byte[] rhs) {
			return lhs.length - rhs.length;
		}
	};
	
	public ByteArrayPool(int sizeLimit) {
		super();
		this.sizeLimit = sizeLimit;
	}

	/**
	 * Hands out the smallest pooled array at least len long, so the result can be longer than
	 * requested. With 1024 and 4096 pooled, getBuf(2000) returns the 4096 one; with nothing large
	 * enough, it allocates exactly len.
	 */
	public synchronized byte[] getBuf(int len) {
		for (int i = 0; i < sortedBuffers.size(); i++) {
			byte[] buf = sortedBuffers.get(i);
			if (buf.length >= len) {
				currentSize -= buf.length;
				sortedBuffers.remove(i);
				recentBuffers.remove(buf);
				return buf;
			}
		}
		
		return new byte[len];
	}
	
	public synchronized void returnBuf(byte buf[]) {
		// Null arrays, and arrays longer than the whole limit, are dropped instead of pooled.
		if (buf == null || buf.length > sizeLimit) {
			return;
		}
		
		recentBuffers.add(buf); 
		int pos = Collections.binarySearch(sortedBuffers, buf, SIZE_COMPARATOR);
		// binarySearch returns -(insertion point)-1 when no equal length exists; this turns it
		// back into the insertion point.
		if (pos < 0) {
			pos = -pos - 1;
		}
		
		sortedBuffers.add(pos, buf);
		currentSize += buf.length;
		trimToSize();
	}
	
	private synchronized void trimToSize() {
		// Evicts in return order, oldest first; this can include the array just returned.
		while (currentSize > sizeLimit) {
			byte[] buf = recentBuffers.remove(0);
			sortedBuffers.remove(buf);
			currentSize -= buf.length;
		}
	}
}
