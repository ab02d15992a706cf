package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestListener;

/**
 * @see com.dianping.dataservice.RequestListener
 * 网络结果监听
 */
public interface MApiListener extends RequestListener<MApiRequestSpec, MApiResponse> {
}
