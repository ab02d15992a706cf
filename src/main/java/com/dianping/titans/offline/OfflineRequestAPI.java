/*
 * Declares one POST call that sends a JSON body to a URL supplied by the caller and converts the
 * reply into a server response list.
 */
package com.dianping.titans.offline;

import com.dianping.titans.offline.entity.OfflineServerEntity;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;

import org.json.JSONObject;

public interface OfflineRequestAPI {
  @POST
  Call<OfflineServerEntity.ServerResponseList> getOfflineBundles(@Url String url, @Body JSONObject body);
}
