package com.dianping.dataservice.mapi;

import com.dianping.dataservice.http.HttpResponse;
import com.dianping.dataservice.http.HttpResponseInfo;
import com.dianping.model.SimpleMsg;

/**
 * MApi response. 包含服务端响应信息.
 *
 */
public interface MApiResponse extends HttpResponseInfo, HttpResponse {

    /**
     * {@link com.dianping.model.SimpleMsg}
     */
    public SimpleMsg getMsg();

    /**
     * 是否成功
     */
    public boolean isSuccess();

    /**
     * 响应时间戳
     */
    public long getTimestamp();

    /**
     * Raw bytes; MApiDispatcher tries gunzip on them only when getType() is 200.
     */
    public byte[] getBody();

    /**
     * The server's message on failure; on a failure that brought none, a message that says the
     * request failed.
     */
    public SimpleMsg message();

    /** The raw bytes received. */
    public byte[] rawData();

    /** Whether the answer came from the local cache. */
    public boolean isCache();
}
