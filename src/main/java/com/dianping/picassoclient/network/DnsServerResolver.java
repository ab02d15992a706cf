/*
 * Finds the device's DNS server addresses as strings, trying system properties first and the
 * connectivity service second. The property reader runs the getprop command and keeps values whose
 * keys end in .dns or in .dns1 to .dns4. The network reader collects the DNS lists of networks
 * whose type matches the active network. Both readers catch their failures and return an empty
 * array rather than null when nothing is found.
 */
package com.dianping.picassoclient.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;

import com.meituan.android.paladin.PaladinResources;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DnsServerResolver {
    static {
        PaladinResources.register("22a9c9a51e239c884897d1ed3acda44c");
    }

    private static final String TAG = DnsServerResolver.class.getSimpleName();

    /**
     * When properties yield at least one address, the network lookup is skipped, so the two
     * sources are never merged.
     */
    public static String[] getDnsServers2(Context context) {
        String[] servers = readDnsServersFromProps();
        if (servers.length == 0) servers = readDnsServersFromNetwork(context);
        return servers;
    }

    /**
     * Any exception, such as the command failing to start or a value failing to resolve, ends the
     * scan but keeps the addresses gathered so far.
     */
    private static String[] readDnsServersFromProps() {
        ArrayList<String> DnsServers = new ArrayList<>();
        Process p = null;
        LineNumberReader lnr = null;
        try {
            p = Runtime.getRuntime().exec("getprop");
            InputStream inputStream = p.getInputStream();
            lnr = new LineNumberReader(
                    new InputStreamReader(inputStream));
            String line;
            while ((line = lnr.readLine()) != null) {
                // Lines are expected as "[key]: [value]"; for example "[a.dns1]: [x]" splits at
                // the separator into key a.dns1 and value x, with the outer brackets dropped by
                // the substring bounds. Lines without the separator are skipped.
                int split = line.indexOf("]: [");
                if (split == -1) {
                    continue;
                }
                String property = line.substring(1, split);
                String value = line.substring(split + 4, line.length() - 1);
                if (property.endsWith(".dns") ||
                        property.endsWith(".dns1") ||
                        property.endsWith(".dns2") ||
                        property.endsWith(".dns3") ||
                        property.endsWith(".dns4")) {
                    if (value.length() == 0) continue;
                    // Resolving turns the value into its textual host address, and empty results
                    // are skipped.
                    InetAddress ip = InetAddress.getByName(value);
                    if (ip == null) continue;
                    value = ip.getHostAddress();
                    if (value == null || value.length() == 0) continue;
                    DnsServers.add(value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lnr != null) {
                try {
                    lnr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The child process is destroyed after its reader is closed so it does not outlive the
            // scan.
            if (p != null) p.destroy();
        }

        return DnsServers.isEmpty() ? new String[0] : DnsServers.toArray(new String[DnsServers.size()]);
    }

    /**
     * Returns an empty array when the context, the connectivity service or the active network info
     * is missing.
     */
    private static String[] readDnsServersFromNetwork(Context context) {
        ArrayList<String> DnsServers = new ArrayList<>();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null) {
                    Network[] networks = cm.getAllNetworks();
                    for (Network network : networks) {
                        NetworkInfo networkInfoTmp = cm.getNetworkInfo(network);
                        // Only networks of the same type as the active one contribute, and each
                        // matching network's DNS list is appended in turn, so an address shared by
                        // two networks appears twice.
                        if (networkInfoTmp != null && networkInfoTmp.getType() == networkInfo.getType()) {
                            LinkProperties linkProperties = cm.getLinkProperties(network);
                            if (linkProperties == null) continue;
                            List<InetAddress> noDnsServers = linkProperties.getDnsServers();
                            for (InetAddress inetAddress : noDnsServers) {
                                DnsServers.add(inetAddress.getHostAddress());
                            }
                        }
                    }
                }
            }
        }
        return DnsServers.isEmpty() ? new String[0] : DnsServers.toArray(new String[DnsServers.size()]);
    }
}
