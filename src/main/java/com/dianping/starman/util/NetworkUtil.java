/*
 * Reports whether the device is on Wi-Fi, mobile data or no network. It uses a lazily created
 * process-wide instance that caches the ConnectivityManager.
 */
package com.dianping.starman.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meituan.android.paladin.PaladinResources;

@SuppressWarnings("deprecation")
public class NetworkUtil {
	private Context context;
	private ConnectivityManager connectivityManager;
	private static volatile NetworkUtil instance;

	static {
		PaladinResources.record("aa038495c633e025b3336a965beae06f");
	}
	
	private NetworkUtil(){}
	
	/**
	 * Double-checked locking on a volatile field; the instance is fully set up before it is
	 * published. Only the first caller's context is kept, and later contexts are ignored.
	 */
	public static NetworkUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (NetworkUtil.class) {
				if (instance == null) {
					NetworkUtil created = new NetworkUtil();
					created.context = context;
					instance = created;
				}
			}
		}
		
		return instance;
	}
	
	protected ConnectivityManager getConnectivityManager() {
		if (connectivityManager == null) {
			try {
				// Lookup failures are swallowed and leave the field null. The next call retries,
				// and until then getNetworkType reports NO_NET.
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			} catch (Exception e) {
			}
		}
		
		return connectivityManager;
	}
	
	public NETWORK_TYPE getNetworkType() {
		ConnectivityManager manager = getConnectivityManager();
		if (manager == null) {
			return NETWORK_TYPE.NO_NET;
		}
		
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A missing active network and an unavailable one are both reported as NO_NET.
		if (info == null || !info.isAvailable()) {
			return NETWORK_TYPE.NO_NET;
		}
		
		// Any other connection type, such as Ethernet, is also reported as NO_NET.
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NETWORK_TYPE.WIFI;
		case ConnectivityManager.TYPE_MOBILE:
			return NETWORK_TYPE.MOBILE;
		default:
			return NETWORK_TYPE.NO_NET;
		}
	}

	public enum NETWORK_TYPE {
		NO_NET, WIFI, MOBILE
	}
}
