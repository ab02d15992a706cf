/*
 * Plain mutable holder for key-request fields; DistributionRequestBuilder serializes them and
 * SecureProtocolHelper reads signB2keyEnabled.
 */
package com.dianping.nvtunnelkit.secure;

/**
 *  密钥请求信息
 */
public final class SecureRequestInfo {
    //密钥签名索引
    public int requestIndex = 0;
    //版本号
    public String version;
    //是否支持密钥签名B2key功能
    public boolean signB2keyEnabled = false;
    //用户ID
    public String userToken;

    static {
        com.meituan.android.paladin.b.a("05136c437caae17173f56bbd76bdf6f5");
    }
}
