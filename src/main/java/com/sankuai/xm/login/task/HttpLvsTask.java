/*
 * Asks the LVS service over HTTP for login server addresses. doLvs posts a JSON body built from
 * the constructor values, then turns each Base64 entry of data.res into a PLvsLoginAddr and copies
 * its ip and port into a PAddr.
 */
package com.sankuai.xm.login.task;

import android.util.Base64;

import com.sankuai.xm.base.util.JSONObjectWrapper;
import com.sankuai.xm.login.env.PackageEnvFactory;
import com.sankuai.xm.login.proto.PAddr;
import com.sankuai.xm.login.proto.PLvsLoginAddr;
import com.sankuai.xm.protobase.ProtoLog;
import com.github.kevinsawicki.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Http lbs查询任务
 */
public class HttpLvsTask {
    /**
     * lvs http查询地址
     */
    private String URL_HTTP_LVS = "/dxlvs/open/v1/lgservers";

    /**
     * 用户id
     */
    private long mUid = 0;

    /**
     * appid
     */
    private short mAppid = 0;

    /**
     * 设备类型
     */
    private int mDeviceType = 0;

    /**
     * isp类型
     */
    private int mIspType;

    /**
     * 要请求的lvs数量
     */
    private int mCount;

    /**
     *最多请求多少个默认值是3~
     */
    public static final int COUNT = 3;

    /**
     * 构建Http Lvs请求
     * @param uid 用户id
     * @param appid appid
     * @param deviceType 设备类型
     * @param ispType isp类型
     * @param count 请求lvs个数
     */
    public HttpLvsTask(long uid, short appid, int deviceType, int ispType, int count) {
        mUid = uid;
        mAppid = appid;
        mDeviceType = deviceType;
        mIspType = ispType;
        mCount = count;
    }

    /**
     * 通过http请求lvs获取登录服务器地址
     * @return 登录服务器地址列表
     */
    public List<PAddr> doLvs() {
        //测试及正式服地址拉起
        String url = PackageEnvFactory.getInstance().getHttpHost(false) + URL_HTTP_LVS;
        // Never null: any failure, including an exception, returns this list, either empty or
        // holding the entries decoded before the error.
        List<PAddr> ret = new ArrayList<>();
        try {
            /**
             * "u": uid #long
             * "ai": appid #short
             * "dt": 设备类型 #int
             * "pv": isp类型 #int
             * "cnt": 请求个数 #int
             */
            //组装请求
            JSONObject json = new JSONObject();
            json.put("u", mUid);
            json.put("ai", mAppid);
            json.put("dt", mDeviceType);
            json.put("pv", mIspType);
            json.put("cnt", mCount);
            ProtoLog.log("HttpLvsTask.doLvs, url=" + url + ", json=" + json.toString());
            //请求发送
            HttpRequest.keepAlive(true);
            // Posts the JSON text as the body with 5 s connect and read timeouts; I/O errors
            // surface as HttpRequestException, a runtime exception caught below.
            String result = HttpRequest.post(url).connectTimeout(5000).readTimeout(5000)
                    .header("Content-Type", "application/json")
                    .header("charset", "utf-8")
                    .send(json.toString()).body();

            if (result != null) {
                ProtoLog.log("HttpLvsTask.doLvs, result=" + result);
                //包装数据
                JSONObjectWrapper jwrap = new JSONObjectWrapper(result);
                //直接取出数据
                int rescode = jwrap.getInt("rescode");
                // Only rescode 0 is parsed; any other value leaves the list empty.
                if (rescode == 0) {
                    JSONArray jsonRes = jwrap.getJsonObjectWrapper("data").getJsonArray("res");
                    // A null or empty res array also gives an empty list.
                    if (jsonRes != null && jsonRes.length() > 0) {
                        for (int i = 0; i < jsonRes.length(); i++) {
                            // PLvsLoginAddr
                            byte[] buf = Base64.decode(jsonRes.getString(i), 0);
                            PLvsLoginAddr proto = new PLvsLoginAddr();
                            //解析登录回来的包
                            proto.unmarshall(buf);
                            //填充数据
                            PAddr addr = new PAddr();
                            // Only ip and port are carried over, so the result can go straight to
                            // LoginIPInfos.setIPs, as DnsTestTask does.
                            addr.ip = proto.ip;
                            addr.port = proto.port;
                            ret.add(addr);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ProtoLog.error("HttpLvsTask.doLvs, e=" + e.getMessage());
        }
        //返回
        return ret;
    }
}
