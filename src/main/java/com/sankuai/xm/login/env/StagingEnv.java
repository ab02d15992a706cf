/*
 * Settings for the staging environment: a login host on port 8100, an HTTP-only API host, a fixed
 * DNS host and port, and two fallback addresses. Unlike release and develop, it reads nothing from
 * login preferences; only the "xm.im.host" property through ReleaseEnv.host can change its hosts.
 */
package com.sankuai.xm.login.env;

import com.sankuai.xm.network.setting.EnvType;

import com.sankuai.xm.login.proto.PAddr;

import java.util.ArrayList;

public class StagingEnv implements PackageEnv {
	
    private static final String FALLBACK_IP_1 = "10.32.77.128:8500";
    private static final String FALLBACK_IP_2 = "10.32.77.129:8500";
    private static final String[] fallback_ips =new String[] {
    	FALLBACK_IP_1, 
    	FALLBACK_IP_2
    };
    
    
	@Override
	public String getIp() {
		// Same default host as release, but getPort gives 8100 instead of 8500.
		return ReleaseEnv.host("203.0.113.19");
	}

	@Override
	public short getPort() {
		return 8100;
	}

	@Override
	public String getHttpHost(boolean isHttpPrefixChange) {
		return "http://api.st.messenger.example";
	}

	@Override
	public String getHttpHostName() {
		return "api.st.messenger.example";
	}

    @Override
    public String getDNS() {
        return ReleaseEnv.host("dns.st.corp.example");
    }

	@Override
	public short getDNSPort() {
		return 8200;
	}

	@Override
	public String getLvsIpFallback() {
		return ReleaseEnv.host("203.0.113.20");
	}

	@Override
	public EnvType getType() {
		return EnvType.ENV_STAGING;
	}

	@Override
	public ArrayList<PAddr> getFallBackIp() {
		// Each call parses fallback_ips into new PAddr objects and returns a fresh list.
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
	/**
	 * Same packing as ReleaseEnv.ipToInt, with the first octet in the lowest byte.
	 */
	public static int ipToInt(String ip) {
		  String []strings = ip.split("\\.");
		  int ipInt=0;
		  for (int i=0;i<strings.length;i++)
		  {
			  int num=Integer.parseInt(strings[i])&0xFF;
			  ipInt+=num<<(i*8);
		  }
		   return ipInt;
	}
}
