package com.dianping.dataservice.http;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.Response2;

import java.util.List;

/**
 * HTTP连接返回数据信息数据模型
 */
public interface HttpResponseInfo extends Response2 {

    /**
     * 获得返回的HTTP通道类型
     * @return 通道类型
     */
    public int getType();

    /**
     * 获得返回的HTTP头列表
     * @return HTTP头列表
     */
    public List<NameValuePair> getHeaders();

    /** What went wrong, for a failed answer (its second value). */
    default Object getError() {
        return getSecond();
    }

}
