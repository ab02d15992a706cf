/*
 * Broadcast receiver that checks, on each broadcast, whether any network is connected and reports
 * 1 or 0 to its listener. On Lollipop and later it scans every network ConnectivityManager knows
 * about. Earlier versions check only the Wi-Fi and mobile network types.
 */
package com.dianping.live.live.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * desc   : 判断并监听网络变化状态的广播接收器
 */
public class NetWorkStateReceiver extends BroadcastReceiver {

	/**
	 * Required, because onReceive calls it without a null check.
	 */
	private NetworkChangeListener listener;

	public NetWorkStateReceiver(NetworkChangeListener listener) {
		this.listener = listener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			android.net.ConnectivityManager connectivityManager  = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final Network[] allNetworks = connectivityManager.getAllNetworks();
			if (allNetworks != null && allNetworks.length > 0) {
				// The first connected network reports 1 and returns, so each broadcast triggers
				// exactly one callback.
				for (Network network : allNetworks) {
					if (network != null) {
						android.net.NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
						if (networkInfo != null && networkInfo.isConnected()) {
							listener.onNetworkChanged(1);
							return;
						}
					}
				}
			}
			// Reached when no networks exist or none of them is connected.
			listener.onNetworkChanged(0);
		}else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo1 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo networkInfo2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Either Wi-Fi or mobile being connected counts as connected; other network types are
			// not checked on this path.
			if ((networkInfo1 != null && networkInfo1.isConnected())
					|| (networkInfo2 != null && networkInfo2.isConnected())) {
				listener.onNetworkChanged(1);
			} else {
				listener.onNetworkChanged(0);
			}
		}
	}


	public interface NetworkChangeListener {
		/**
		 * 网络状态变化时的回调
		 *
		 * @param status 网络状态：1 表示已连接，0 表示未连接
		 */
		void onNetworkChanged(int status);
	}
}
