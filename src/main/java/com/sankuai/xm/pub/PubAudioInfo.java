package com.sankuai.xm.pub;

/***
 * 表示历史消息中的音频类型
 */

public class PubAudioInfo {
    /**
     * codec takes PubConst.AudioCodec short values. duration is also a short.
     */
    public String filepath;     //本地路径
    public short  duration;     //时长
    public short  codec;        //音频格式
    public String token;        //token
    public String url;          //音频下载地址
}
