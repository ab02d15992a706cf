/*
 * Keeps the open mini app pages in a most-recent-first list and fans reload and close requests out
 * to each of them. add and remove must run on the UI thread; calls from other threads are logged
 * and ignored, and the list is created lazily on the first add.
 */
package com.meituan.doraemon.container;

import android.os.Bundle;
import android.support.annotation.UiThread;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.thread.MCThreadUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class MCMiniAppPageManager {
    private static final String TAG = "MCMiniAppPageManager";

    static {
        b.a("46251cc756beedff574603727074c9ea");
    }

    //新页面加入 从头部插入，reload操作等从头部开始
    private LinkedList<IMimiAppPage> pageList;

    @UiThread
    void add(IMimiAppPage page) {
        if (page == null) {
            return;
        }

        // Off-thread calls are dropped rather than posted, so callers must already be on the UI
        // thread.
        if (!MCThreadUtil.isOnUiThread()) {
            MCLog.logan(TAG, page.toString() +  " add action not in UI thread!");
            return;
        }

        if(pageList == null){
            pageList = new LinkedList<>();
        }


        // A page already at the head is left in place; a page found deeper is moved to the head,
        // so each page appears at most once.
        if (pageList.peekFirst() == page) {
            return;
        }

        if (pageList.contains(page)) {
            pageList.remove(page);
        }

        pageList.addFirst(page);
        MCLog.logan("add Pages:" + page);
    }

    @UiThread
    void remove(IMimiAppPage page) {
        if (page == null) {
            return;
        }

        if (!MCThreadUtil.isOnUiThread()) {
            MCLog.logan(TAG,page.toString() +  " remove action not in UI thread!");
            return;
        }

        if(pageList == null){
            return;
        }

        // Removing a page that was never added, or was already cleared, only logs.
        if (pageList.contains(page)) {
            pageList.remove(page);
            MCLog.logan("remove Pages:" + page);
        } else {
            MCLog.logan(TAG, page.toString() + " not exist !!!");
        }
    }

    @UiThread
    public final List<IMimiAppPage> getAllMiniAppPages() {
        if (pageList == null) {
            return new ArrayList<>();
        }
        // Returns a copy, so callers cannot change the internal list; with no pages yet it is
        // empty.
        return new ArrayList<>(pageList);
    }

    @UiThread
    public boolean checkPageAlreadyExist(IMimiAppPage page){
        if (page == null || pageList == null) {
            return false;
        }
        return pageList.contains(page);
    }

    @UiThread
    public void closeAllPages() {
        if(pageList != null && pageList.size() > 0){
            // The loop runs over a snapshot, so changes made to pageList while pages handle the
            // call cannot disturb iteration. The list is cleared afterwards whether or not each
            // page unregisters itself.
            List<IMimiAppPage> list = new ArrayList<>(pageList);
            for (IMimiAppPage page : list) {
                if (page != null) {
                    page.close();
                }
            }
            pageList.clear();
            MCLog.logan("closeAllPages");
        }
    }

    @UiThread
    public void reload(Bundle bundle){
        if(pageList != null && pageList.size() > 0 ){
            // Each page decides for itself whether to act on the bundle; pages stay registered
            // after a reload.
            List<IMimiAppPage> list = new ArrayList<>(pageList);
            for(IMimiAppPage page : list){
                if(page != null){
                    page.reload(bundle);
                }
            }
            MCLog.logan("reload");
        }
    }
}
