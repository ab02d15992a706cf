/*
 * Settings for the release environment. It supplies a fixed login address and port, and an HTTPS
 * API host that switches to HTTP on request. The address-service host and port can be changed
 * through login preferences, and four fallback login addresses cover two hosts, each on ports 8500
 * and 80. host() is shared by the other environments, so one system property redirects every fixed
 * host.
 */
package com.sankuai.xm.login.env;

import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;

import com.sankuai.xm.login.proto.PAddr;

import java.util.ArrayList;

public class ReleaseEnv implements PackageEnv {
	private static final String FALLBACK_IP_1 = "203.0.113.19:8500";
	private static final String FALLBACK_IP_2 = "203.0.113.76:8500";
	private static final String FALLBACK_IP_3 = "203.0.113.19:80";
	private static final String FALLBACK_IP_4 = "203.0.113.76:80";
	/**
	 * The port-80 entries are the ones LoginIPInfos.getAddr prefers in fallback mode after an
	 * address has been removed.
	 */
	private static final String[] fallback_ips = new String[]{
			FALLBACK_IP_1,
			FALLBACK_IP_2,
			FALLBACK_IP_3,
			FALLBACK_IP_4,
	};
	/**
	 * The "xm.im.host" system setting, when given, stands for each fixed address of the
	 * environments (this machine, for tests and local runs).
	 */
	static String host(String fixed) {
		return System.getProperty("xm.im.host", fixed);
	}

	@Override
	public String getIp() {
		return host("203.0.113.19");
	}

	@Override
	public short getPort() {
		return 8500;
	}

	@Override
	public String getHttpHost(boolean isHttpPrefixChange) {
		// true selects plain http; otherwise https.
		if (isHttpPrefixChange) {
			return "http://api.messenger.example";
		}
		return "https://api.messenger.example";
	}


	@Override
	public String getHttpHostName() {
		return "api.messenger.example";
	}

    /**
     * The address service (LVS); the "release_lvs_host" and "release_lvs_port" login settings point
     * it elsewhere (this machine, for a local one).
     */
    @Override
    public String getDNS() {
        return LoginSharedPreference.getInstance().getString("release_lvs_host", host("dns.corp.example"));
    }

	@Override
	public short getDNSPort() {
		// The stored int is cast to short, so values above 32767 wrap to negative.
		return (short) LoginSharedPreference.getInstance().getInt("release_lvs_port", 8400);
	}

	@Override
	public String getLvsIpFallback() {
		return host("203.0.113.20");
	}

	@Override
	public EnvType getType() {
		return EnvType.ENV_RELEASE;
	}

	@Override
	public ArrayList<PAddr> getFallBackIp() {
		ArrayList<PAddr> mAddrs = new ArrayList<>();
		for(String s:fallback_ips){
			String []strs = s.split(":");
			PAddr addr=new PAddr();
			addr.ip=ipToInt(host(strs[0]));
			addr.port=Short.parseShort(strs[1]);
			mAddrs.add(addr);
		}
		return mAddrs;
	}

	/**
	 * Same packing as DevelopEnv.ipToInt: the first octet goes into the lowest byte.
	 */
	public static int ipToInt(String ip) {
		String[] strings = ip.split("\\.");
		int ipInt = 0;
		for (int i = 0; i < strings.length; i++) {
			int num = Integer.parseInt(strings[i]) & 0xFF;
			ipInt += num << (i * 8);
		}
		return ipInt;
	}
}
