/*
 * Builds a POST request for the URL and the parameter array that a subclass supplies, using the
 * inherited decoder and flags. Unlike the GET template, it sets no cache type and no tag. Only
 * protocolType 1 is supported; any other value throws IllegalArgumentException.
 */
package com.dianping.apimodel;

import com.dianping.babel.YDEnvironment;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.nvnetwork.Request;
import com.dianping.utils.ApiModelTools;

/**
 * 用于生成Post请求的模板类
 */
public abstract class BasePostRequestBin extends BaseRequestBin {
    protected abstract String buildUrl();

    /**
     * Called once per getRequest and passed straight to postWithDecoder along with the URL.
     */
    protected abstract String[] buildParams();

    /**
     * 构建请求
     *
     * @return
     */
    @Override
    public MApiRequestSpec getRequest() {
        String url = buildUrl();
        MApiRequestSpec mApiRequestSpec;
        if (protocolType == 1) {
            SecureMApiRequest request = (SecureMApiRequest) SecureMApiRequest
                    .postWithDecoder(url, decoder, buildParams());
            // The SSL verification flag comes from isFailOver.
            request.setVerifySsl(isFailOver);
            if (isSignature) {
                // Processors are attached in the same order as in the GET template: signing, siua,
                // yongdao, then picasso.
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
                request.setProcessor(ApiModelTools.picassoCacheHeader(picasso_name, picasso_group, picasso_array));
            }
            mApiRequestSpec = request;
        } else {
            // Any protocolType other than 1 stops here before a request is built.
            throw new IllegalArgumentException("protocolType not specified");
        }
        return mApiRequestSpec;
    }

}
