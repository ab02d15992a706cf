/*
 * Contract that each deployment environment implements: the login server address, the HTTP API
 * host, the address-service endpoint, an LVS fallback IP and the fixed fallback login addresses.
 */
package com.sankuai.xm.login.env;

import com.sankuai.xm.network.setting.EnvType;

import com.sankuai.xm.login.proto.PAddr;

import java.util.ArrayList;

public interface PackageEnv {
    EnvType getType();
	String getIp();
	short getPort();
	/**
	 * 获取http域名
	 * @param isHttpPrefixChange		是否改用http前缀
	 */
	String getHttpHost(boolean isHttpPrefixChange);
	/**
	 * http域名(不含协议前缀)
	 */
	String getHttpHostName();
	String getDNS();
	short getDNSPort();
	String getLvsIpFallback();
	ArrayList<PAddr> getFallBackIp();
}
