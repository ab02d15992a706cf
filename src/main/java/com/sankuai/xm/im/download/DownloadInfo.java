/*
 * Holds one queued media download: a copy of the message, how many attempts it has used, and its
 * priority type.
 */
package com.sankuai.xm.im.download;

import com.sankuai.xm.im.data.MsgInfo;

public class DownloadInfo {
    public MsgInfo msgInfo = null;
    public int retries; //重试次数
    public int type; //下载类型
    public final static int TYPE_OTHER = 1; //1.需要下载的
    public final static int TYPE_HIGH_PRIORITY = 2; //2.高优下载的--其他被后台播的音频消息
    public final static int TYPE_REAL_TIME = 3; //3.实时下载的
}
