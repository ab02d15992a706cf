package com.dianping.picasso.network;

/**
 * 用于接收网络返回
 *
 */
public class JSResponse {

    //请求的返回 byte[]结构
    public byte[] result;

    //请求异常或错误信息
    public String error;

}
