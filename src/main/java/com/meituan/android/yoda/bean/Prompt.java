package com.meituan.android.yoda.bean;

import android.support.annotation.Keep;

/**
 * The "prompt" a verification page's info answer carries: what the page shows the user (the masked
 * phone or name, the order to find, the places to choose from).
 */
@Keep
public class Prompt {

    public String message;
    public String name;
    public String mobile;
    public String paytype;
    public String paydate;
    public String payno;
    public int remaincount;
    public Geolocation geolocation;
}
