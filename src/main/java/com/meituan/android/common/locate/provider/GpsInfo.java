package com.meituan.android.common.locate.provider;

import java.io.Serializable;

/** The raw GPS fix behind a converted position (WGS-84 values as text), kept in its extras. */
public class GpsInfo implements Serializable {
    public float speed;
    public String lng;
    public String lat;
    public String acc;
    public String gpsTime;
    public String alt;
}
