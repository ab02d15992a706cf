package com.dianping.dataservice.mapi;

import com.dianping.dataservice.RequestService;

/**
 * 网络服务接口
 *
 */
public interface MApiService extends RequestService<MApiRequestSpec, MApiResponse> {

}
