package com.meituan.epassport.libcore.network.retrofit;

import com.meituan.epassport.libcore.modules.model.ScanSdkTicketBean;
import com.meituan.epassport.libcore.modules.model.ScanTokenBean;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

import rx.Observable;

/**
 * 微信扫一扫ApiService
 */

public interface IWXScanLoginApi {

    /**
     * 扫码获取微信token
     *
     * @param grant_type
     * @param appid 微信appid
     * @param secret 微信secret
     */
    @GET("token")
    Observable<ScanTokenBean> getWXScanCodeToken(@Query("grant_type") String grant_type,
                                                    @Query("appid") String appid,
                                                    @Query("secret") String secret);

    /**
     * 扫码登录获取SdkTicket
     */
    @GET("ticket/getticket")
    Observable<ScanSdkTicketBean> getWXScanSdkTicket(@Query("access_token") String access_token,
                                                        @Query("type") String type);
}
