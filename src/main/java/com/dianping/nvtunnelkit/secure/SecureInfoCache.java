package com.dianping.nvtunnelkit.secure;

import android.content.Context;

import com.dianping.nvnetwork.tunnel.Encrypt.AndroidCacheSecureInfo;

/**
 * Keeps a tunnel's session key between runs, under the tunnel's name.
 */
public class SecureInfoCache extends AndroidCacheSecureInfo {

    public SecureInfoCache(Context context, String tunnelName) {
        super(context, tunnelName);
    }
}
