/*
 * Logs resolution failures through Logan at level 3 and returns an empty string instead of
 * throwing.
 */
package com.meituan.android.mrn.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.networklog.Logan;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;

public class NetworkUtil {

    public static String getDnsInfoList(String completeURL) {
        String hostStr = getHost(completeURL);
        // Also covers the null that getHost returns when parsing throws.
        if (TextUtils.isEmpty(hostStr)) {
            return "";
        } else {
            // The list is raw, so any element type is accepted; only host address strings are
            // added.
            List hostList = new LinkedList();
            try {
                for (InetAddress address : InetAddress.getAllByName(hostStr)) {
                    hostList.add(address.getHostAddress());
                }
                return TextUtils.join(",", hostList);
            } catch (UnknownHostException e) {
                Logan.w(String.format("MRNLogan getDnsInfoList catch error:%s", e.getMessage()), 3);
                return "";
            }
        }
    }

    private static String getHost(String completeURL) {
        try {
            return Uri.parse(completeURL).getHost();
        } catch (Exception e) {
            Logan.w(String.format("MRNLogan getHost catch error:%s", e.getMessage()), 3);
            return null;
        }
    }
}
