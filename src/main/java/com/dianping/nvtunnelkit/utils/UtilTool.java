/*
 * Small static helpers for string prefixes and socket addresses: scheme checks by case-sensitive
 * prefix, a case-insensitive prefix match, and the IP text of a socket address.
 */
package com.dianping.nvtunnelkit.utils;

import com.meituan.android.paladin.b;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * 工具类
 */
public class UtilTool {

    private static final String HTTPS = "https://";
    private static final String httpProtocol = "http://";

    static {
        b.a("aab61a13397861041bf164f7ab258fce");
    }

    /**
     * 判断是否是Https
     */
    public static boolean isHttps(String bizUrl) {
        return !StringUtils.isEmpty(bizUrl) && bizUrl.startsWith(HTTPS);
    }

    /**
     * 判断是否是Http协议
     */
    public static boolean isHttpProtocol(String protocol) {
        // Accepts any string starting with either scheme prefix, and it too is case-sensitive.
        return !StringUtils.isEmpty(protocol) && (protocol.startsWith(HTTPS) || protocol.startsWith(httpProtocol));

    }

    /**
     * 比较fullStr 与 beginStr（忽略大小写）
     * fullStr长于beginStr时，取fullStr中与beginStr等长度字段进行比较
     * true：fullStr以beginStr开头
     * false：不相同
     * @param fullStr
     * @param beginStr
     * @return
     */
    public static boolean isEqualWith(String fullStr, String beginStr) {
        if (StringUtils.isEmpty(fullStr) || StringUtils.isEmpty(beginStr)) {
            return false;
        }

        // Cutting fullStr to beginStr's length turns the equality test into a prefix test:
        // ("HTTP/1.1", "http") compares "HTTP" and gives true, while ("ht", "http") is not cut and
        // gives false.
        if (fullStr.length() > beginStr.length()) {
            fullStr = fullStr.substring(0, beginStr.length());
        }

        if (fullStr.equalsIgnoreCase(beginStr)) {
            return true;
        }

        return false;
    }

    public static String getAddressIp(SocketAddress socketAddress ) {
        if (socketAddress instanceof InetSocketAddress) {
            // An unresolved address has no InetAddress and yields an empty string, as do null and
            // any other SocketAddress type.
            InetAddress address = ((InetSocketAddress) socketAddress).getAddress();
            return  address != null ? address.getHostAddress() : "";
        }
        return "";
    }
}
