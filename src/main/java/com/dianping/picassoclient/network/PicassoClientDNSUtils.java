/*
 * Collects the device's DNS server addresses as strings. getDns first parses the output of the
 * getprop command, keeping properties whose names end in .dns or .dns1 through .dns4. Only when
 * that yields nothing does it ask ConnectivityManager for the DNS servers of the networks whose
 * type matches the active network's type. Both paths return an empty array rather than null when
 * nothing is found. The command path prints and swallows any exception.
 */
package com.dianping.picassoclient.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.ArrayList;

public class PicassoClientDNSUtils {

    static {
        b.a("22a9c9a51e239c884897d1ed3acda44c");
    }

    private static final String TAG = PicassoClientDNSUtils.class.getSimpleName();

    /**
     * 获取DNS
     *
     * @param context 上下文
     *
     * @return String[]
     */
    public static String[] getDns(Context context) {
        String[] dns = getDnsFromCommand();
        if (dns.length == 0) {
            dns = getDnsFromConnectionManager(context);
        }
        return dns;
    }

    private static String[] getDnsFromCommand() {
        ArrayList<String> dns = new ArrayList<>();
        java.lang.Process process = null;
        LineNumberReader lnr = null;
        try {
            process = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = process.getInputStream();
            lnr = new LineNumberReader(new InputStreamReader(inputStream));
            String line;
            while ((line = lnr.readLine()) != null) {
                int split = line.indexOf("]: [");
                if (split == -1) continue;
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);
                if (property.endsWith(".dns") || property.endsWith(".dns1") || property.endsWith(".dns2") || property.endsWith(".dns3") || property.endsWith(".dns4")) {
                    if (value.length() == 0) continue;
                    // Resolving turns the value into its host-address form. A value that cannot be
                    // resolved throws and ends the whole scan, but addresses already collected are
                    // still returned.
                    InetAddress address = InetAddress.getByName(value);
                    if (address != null) {
                        value = address.getHostAddress();
                        if (null != value && value.length() != 0) {
                            dns.add(value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the process destroyed on both the success and the failure
            // path.
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return dns.isEmpty() ? new String[0] : dns.toArray(new String[dns.size()]);
    }

    private static String[] getDnsFromConnectionManager(Context context) {
        ArrayList<String> dns = new ArrayList<>();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // With no active network there is no type to match, so the result is empty.
                NetworkInfo activityNetwork = cm.getActiveNetworkInfo();
                if (activityNetwork != null) {
                    Network[] networks = cm.getAllNetworks();
                    for (Network network : networks) {
                        NetworkInfo networkInfo = cm.getNetworkInfo(network);
                        // Networks are matched only by type, so several networks of the same type
                        // can each add servers, and duplicate addresses are not removed.
                        if (networkInfo != null && networkInfo.getType() == activityNetwork.getType()) {
                            LinkProperties linkProperties = cm.getLinkProperties(network);
                            if (linkProperties == null) continue;
                            for (InetAddress address : linkProperties.getDnsServers()) {
                                dns.add(address.getHostAddress());
                            }
                        }
                    }
                }
            }
        }

        return dns.isEmpty() ? new String[0] : dns.toArray(new String[dns.size()]);
    }
}
