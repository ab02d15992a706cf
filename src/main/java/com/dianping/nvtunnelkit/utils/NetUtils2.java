/*
 * String and socket-address checks that answer false or an empty string instead of throwing on
 * missing input.
 */
package com.dianping.nvtunnelkit.utils;

import com.meituan.android.paladin.PaladinResources;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

public class NetUtils2 {

    static {
        PaladinResources.register("aab61a13397861041bf164f7ab258fce");
    }

    public static boolean isHttpsUrl (final String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith("https://");
    }

    public static boolean startsWithIgnoreCase(String str, String prefix) {
        if (StringUtils.isEmpty(str) || StringUtils.isEmpty(prefix)) {
            return false;
        }
        String segement = str.length() > prefix.length() ? str.substring(0, prefix.length()) : str;
        return segement.equalsIgnoreCase(prefix);
    }

    public static String getHostAddress(SocketAddress socketAddress) {
        // Null fails instanceof, and an unresolved address has a null InetAddress; both give "".
        if (socketAddress instanceof InetSocketAddress) {
            InetAddress inetAddress = ((InetSocketAddress) socketAddress).getAddress();
            return inetAddress != null ? inetAddress.getHostAddress() : "";
        }
        return "";
    }
}
