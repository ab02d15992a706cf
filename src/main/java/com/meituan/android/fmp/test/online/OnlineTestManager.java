/*
 * Lazily created process-wide singleton that stores a start time set through setStartTime.
 * getInstance builds the instance on its first call and returns the same one after that.
 */
package com.meituan.android.fmp.test.online;

import com.meituan.android.paladin.PaladinResources;

import java.util.LinkedList;
import java.util.List;

public final class OnlineTestManager {

    private static OnlineTestManager instance;

    private List<String> pageNames = new LinkedList<>();

    private long startTime;

    static {
        PaladinResources.record("a82be5bb24cce0bcf57a16e72d79397b");
    }

    private OnlineTestManager() {
    }

    public static OnlineTestManager getInstance() {
        if (instance == null) {
            instance = new OnlineTestManager();
        }
        return instance;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
