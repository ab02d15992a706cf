/*
 * Settings for the development environment. The login server host and port come from login
 * preferences, falling back to fixed values, and the HTTP host is fixed. No DNS or LVS fallback is
 * configured here, and the two fixed fallback addresses are parsed into PAddr. Every fixed host
 * passes through ReleaseEnv.host, so the "xm.im.host" system property can redirect it.
 */
package com.sankuai.xm.login.env;

import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;

import com.sankuai.xm.login.proto.PAddr;

import java.util.ArrayList;

public class DevelopEnv implements PackageEnv {
	
    private static final String FALLBACK_IP_1 = "10.4.237.204:8500";
    private static final String FALLBACK_IP_2 = "10.4.238.108:8500";
    /**
     * Each entry must be "host:port", with a dotted IPv4 host and a port that fits in a short, or
     * getFallBackIp throws while parsing.
     */
    private static final String[] fallback_ips =new String[] {
    	FALLBACK_IP_1,
    	FALLBACK_IP_2
    };
    
	/**
	 * The develop server; the "develop_ip" and "develop_port" login settings point it elsewhere
	 * (this machine, for a local server).
	 */
	@Override
	public String getIp() {
		return LoginSharedPreference.getInstance().getString("develop_ip", ReleaseEnv.host("10.4.237.204"));
	}

	@Override
	public short getPort() {
		return (short) LoginSharedPreference.getInstance().getInt("develop_port", 8500);
	}

	@Override
	public String getHttpHost(boolean isHttpPrefixChange) {
		return "http://api.dev.messenger.example";
	}

	@Override
	public String getHttpHostName() {
		return "api.dev.messenger.example";
	}

	@Override
	public String getDNS() {
		return null;
	}

	@Override
	public short getDNSPort() {
		return 0;
	}

	@Override
	public String getLvsIpFallback() {
		return null;
	}

	@Override
	public EnvType getType() {
		return EnvType.ENV_DEVELOP;
	}

	@Override
	public ArrayList<PAddr> getFallBackIp() {
		// Builds a new list on every call, so callers may change it freely.
		ArrayList<PAddr> mAddrs = new ArrayList<>();
		for(String s:fallback_ips){
			String []strs = s.split(":");
			PAddr addr=new PAddr();
			addr.ip=ipToInt(ReleaseEnv.host(strs[0]));
			addr.port=Short.parseShort(strs[1]);
			mAddrs.add(addr);
		}
		return mAddrs;
	}
	public static int ipToInt(String ip) {
		  String []strings = ip.split("\\.");
		  int ipInt=0;
		  for (int i=0;i<strings.length;i++)
		  {
			  // The mask keeps 8 bits, so an out-of-range part such as 256 becomes 0 instead of
			  // spilling into the next byte.
			  int num=Integer.parseInt(strings[i])&0xFF;
			  ipInt+=num<<(i*8);
		  }
		   return ipInt;
	}
}
