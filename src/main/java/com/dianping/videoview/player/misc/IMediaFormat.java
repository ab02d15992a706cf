/*
 * Key-based lookup of media format values, with shared constants for the mime, width and height
 * keys.
 */
package com.dianping.videoview.player.misc;

/**
 * MediaFormat.
 */
public interface IMediaFormat {

    String KEY_MIME     = "mime";

    String KEY_WIDTH    = "width";
    String KEY_HEIGHT   = "height";

    public int getInteger(String name);

    public String getString(String name);

}
