/*
 * Plain data holder for an audio message: remote url, duration, codec and local file path.
 */
package com.sankuai.xm.chatkit.msg.entity;

public class ChatKitAudioInfo {
    public String url;
    public short duration;
    public short codec;
    //本地路径
    public String filepath;
}
