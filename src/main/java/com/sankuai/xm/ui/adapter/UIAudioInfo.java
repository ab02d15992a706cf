/*
 * Audio message body: local file path, codec and duration as shorts, and remote url and token.
 */
package com.sankuai.xm.ui.adapter;

public class UIAudioInfo {
    public String filepath;
    public short codec;
    public short duration;
    public String url;
    public String token;
}
