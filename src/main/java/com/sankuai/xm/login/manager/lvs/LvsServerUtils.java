package com.sankuai.xm.login.manager.lvs;

import android.text.TextUtils;

import com.sankuai.xm.login.data.LoginIPInfos;
import com.sankuai.xm.login.proto.PAddr;
import com.sankuai.xm.login.task.DnsTestTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM server addresses the login holds (LoginIPInfos, filled by the LVS query, the DNS test or
 * the fallback list), as LvsServer, and the ip/host a server is reached by.
 */
public class LvsServerUtils {
    private static final LvsServerUtils INSTANCE = new LvsServerUtils();

    public static LvsServerUtils getInstance() {
        return INSTANCE;
    }

    public List<LvsServer> getAddressList() {
        LoginIPInfos infos = LoginIPInfos.getInstance();
        List<LvsServer> list = new ArrayList<>();
        boolean fallback = infos.isFallback();
        for (PAddr addr : infos.getIPs()) {
            list.add(LvsServer.create(null, DnsTestTask.intToIp(addr.ip), addr.port, fallback));
        }
        return list;
    }

    /** The IP to connect to; a server known only by host name is reached by that name. */
    public static String getIp(LvsServer server) {
        return TextUtils.isEmpty(server.getIp()) ? server.getHost() : server.getIp();
    }

    /** The host name it was given by, else its IP. */
    public static String getHost(LvsServer server) {
        return TextUtils.isEmpty(server.getHost()) ? server.getIp() : server.getHost();
    }

    /** A server can be tried once it has an address and a port. */
    public static boolean isAvailable(LvsServer server) {
        return server != null && !TextUtils.isEmpty(getIp(server)) && server.getPort() > 0;
    }
}
