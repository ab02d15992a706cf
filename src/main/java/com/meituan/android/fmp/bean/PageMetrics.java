/*
 * Per-page record of timing values and identifying strings, plus an extras map and a PageState.
 * String fields start as empty strings and the maps as fresh ConcurrentHashMaps, so no reader sees
 * null before anything is set. reset returns the record to nearly that state so it can be reused.
 */
package com.meituan.android.fmp.bean;

import com.meituan.android.paladin.PaladinResources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PageMetrics {

    public float contentTime;
    public float fmpTime;
    public float lmpTime;
    public float firstPaintTime;
    public float layoutTime;
    public float renderTime;
    public String pageName;
    public String pageUrl;
    public String pageId;
    public String bundleName;
    public String referrer;
    public String sourceTag;
    public String routeName;
    public String errorMessage;
    public Map<String,String> extras;
    public PageState pageState;

    {
        pageName = "";
        pageUrl = "";
        pageId = "";
        bundleName = "";
        referrer = "";
        sourceTag = "";
        routeName = "";
        errorMessage = "";

        extras = new ConcurrentHashMap<>();
        pageState = new PageState();
    }

    static {
        PaladinResources.record("0af1871ab4003e00883fa8439de1c659");
    }

    /**
     * A value of 0 marks the time as not recorded; any other value, even a negative one, counts as
     * present.
     */
    public boolean hasFmp(){
        return fmpTime != 0;
    }

    public boolean hasLmp(){
        return lmpTime != 0;
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Clears everything the initializer sets except referrer, which keeps its value. The maps
        // are replaced rather than cleared, so any holder of the old extras or pageState keeps
        // their contents.
        pageName = "";
        pageUrl = "";
        pageId = "";
        fmpTime = 0;
        lmpTime = 0;
        bundleName = "";
        sourceTag = "";
        firstPaintTime = 0;
        renderTime = 0;
        contentTime = 0;
        layoutTime = 0;
        routeName = "";
        errorMessage = "";
        extras = new ConcurrentHashMap<>();
        pageState = new PageState();
    }

}
