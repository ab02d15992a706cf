package com.meituan.android.yoda.bean;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The places of the history-address page: the hint, the items to choose from and how many of them
 * are right.
 */
@Keep
public class Geolocation {

    public String hint;
    public int selectcnt;
    public List<Item> items;
}
