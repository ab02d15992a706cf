package com.dianping.dataservice.http.impl;

import com.dianping.apache.http.NameValuePair;
import com.meituan.android.paladin.PaladinResources;

import java.util.List;

/**
 * HTTP连接通道
 */
public class ChannelType extends HttpResponseImpl {

    /**
     * 通道代码：0 http、1 tunnel、2 utn、4 wns、8 https
     */
    public int channelCode;

    static {
        PaladinResources.register("3ae46100a43330a419105057015fd8eb");
    }

    /**
     * HTTP连接通道类型构造
     * @param type HTTP连接通道类型
     * @param result 请求的结果
     * @param headers HTTP头列表
     * @param error 请求的错误
     */
    public ChannelType(int type, Object result, List<NameValuePair> headers, Object error) {
        // channelCode is not set by this constructor and stays 0 until assigned, so
        // getProtocolName reports "http" by default. It is independent of type.
        super(type, result, headers, error);
    }

    /**
     * 根据通道类型返回协议名称
     * @return 协议的名称
     */
    public String getProtocolName() {
        // Only the single codes 0, 1, 2, 4 and 8 are named. Any other value, including a
        // combination such as 3, returns "?".
        switch (channelCode) {
            case 0:
                return "http";
            case 1:
                return "tunnel";
            case 2:
                return "utn";
            case 8:
                return "https";
            case 4:
                return "wns";
        }

        return "?";
    }

}
