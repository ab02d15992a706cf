/*
 * Builds a GET request for the URL a subclass supplies, using the decoder and flags inherited from
 * BaseRequestBin and the public cacheType. Only protocolType 1 yields a request; any other value
 * throws IllegalArgumentException. Each enabled option attaches a request processor: signing,
 * siua, yongdao, then picasso headers.
 */
package com.dianping.apimodel;

import com.dianping.babel.YDEnvironment;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.utils.ApiModelTools;

/**
 * 用于生成Get请求的模板类
 */
public abstract class BaseGetRequestBin<T> extends BaseRequestBin {
    /**
     * Passed to getWithDecoder; callers may change it before getRequest.
     */
    public CacheType cacheType = CacheType.NORMAL;

    protected abstract String buildUrl();

    /**
     * 构建请求
     *
     * @return
     */
    @Override
    public MApiRequestSpec<T> getRequest() {
        String url = buildUrl();
        MApiRequestSpec<T> mApiRequestSpec;
        if (protocolType == 1) {
            SecureMApiRequest request = (SecureMApiRequest) SecureMApiRequest
                    .getWithDecoder(url, cacheType, decoder);
            // The URL itself serves as the request tag.
            request.setTag(url);
            // The SSL verification flag comes from isFailOver.
            request.setVerifySsl(isFailOver);
            if (isSignature) {
                // setProcessor is called once for each enabled option, in this order.
                request.setProcessor(new SecureMApiRequest.RequestProcessor() {

                    @Override
                    public Request processRequest(Request request) {
                        return ApiModelTools.signRequestForBabel(request);
                    }
                });
            }
            if (isFabricate) {
                request.setProcessor(ApiModelTools.addSiua());
            }
            if (YDEnvironment.yongdao()) {
                request.setProcessor(ApiModelTools.addYongdao());
            }
            if (needPicasso()) {
                // Reached only when needPicasso finds a name, group or array set.
                request.setProcessor(ApiModelTools.picassoCacheHeader(picasso_name, picasso_group, picasso_array));
            }
            mApiRequestSpec = request;
        } else {
            throw new IllegalArgumentException("protocolType not specified");
        }
        return mApiRequestSpec;
    }
}
