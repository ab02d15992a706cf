/*
 * Decodes an LBS query reply: the isp and area ints, then a short count, then that many PProxyInfo
 * entries, each decoded in turn from the same shared buffer.
 */
package com.sankuai.xm.login.proto;

import com.sankuai.xm.login.base.proto.PProxyInfo;
import com.sankuai.xm.protobase.ProtoPacket;

/**
 * Lbs登录服务器查询结果
 *
 */
public class PLbsQueryRes extends ProtoPacket {
    /**
     * 运营商
     */
    public int isp = 0;

    /**
     * 地域(省)
     */
    public int area = 0;

    /**
     * 登录服务器列表
     */
    public PProxyInfo[] logins = null;

    @Override
    public void unmarshall(byte[] buf) {
        super.unmarshall(buf);
        isp = popInt();
        area = popInt();
        short num = popShort();
        // A count of zero or a negative short leaves logins null rather than an empty array, so
        // readers must null-check it.
        if (num > 0) {
            logins = new PProxyInfo[num];
            for (short i = 0; i < num; i++) {
                logins[i] = new PProxyInfo();
                logins[i].unmarshall(getBuffer());
            }
        }
    }
}
