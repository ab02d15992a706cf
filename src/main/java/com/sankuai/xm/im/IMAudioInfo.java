/*
 * Holds an audio message's remote url, upload token, local file path, duration and codec number.
 */
package com.sankuai.xm.im;

public class IMAudioInfo {

    public String url;

    public String token;

    public String filepath;

    public short duration;

    public short codec;

}
