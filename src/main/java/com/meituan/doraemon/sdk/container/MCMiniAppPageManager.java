/*
 * Keeps the ordered list of live mini-app pages, most recently added first, and fans reload and
 * close requests out to them. add and remove check the thread and only log when called off the UI
 * thread; the other methods merely carry the UiThread annotation. The list is created lazily on
 * the first add, so every reader treats null as empty.
 */
package com.meituan.doraemon.sdk.container;

import android.os.Bundle;
import android.support.annotation.UiThread;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.thread.MCThreadUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class MCMiniAppPageManager {
    private static final String TAG = "MCMiniAppPageManager";
    /**
     * Null until the first successful add. The head is the most recently entered page, and add
     * keeps each page in the list at most once.
     */
    private LinkedList<IMimiAppPage> pageList;

    static {
        PaladinResources.record("73109bc46bb1bd637cb07e51d78e697b");
    }

    @UiThread
    void add(IMimiAppPage newPage) {
        if (newPage == null) {
            return;
        }
        if (!MCThreadUtil.isOnUiThread()) {
            MCLog.logan(TAG, newPage.toString() + " add action not in UI thread!");
            return;
        }
        if (pageList == null) {
            pageList = new LinkedList();
        }
        // A page already at the head is left alone, so a repeated add of the same page does
        // nothing. Otherwise an existing entry is moved to the front: with [B, A], add(A) gives
        // [A, B].
        if (pageList.peekFirst() == newPage) {   //做重复remove/add防护
            return;
        }
        if (pageList.contains(newPage)) {
            pageList.remove(newPage);
        }
        pageList.addFirst(newPage);
        MCLog.logan("add Pages:" + newPage);
    }

    @UiThread
    void remove(IMimiAppPage newPage) {
        if (newPage == null) {
            return;
        }
        if (!MCThreadUtil.isOnUiThread()) {
            MCLog.logan(TAG, newPage.toString() + " remove action not in UI thread!");
            return;
        }
        if (pageList == null) {
            return;
        }
        // Removing a page that was never added, or was already removed, only logs.
        if (pageList.contains(newPage)) {
            pageList.remove(newPage);
            MCLog.logan("remove Pages:" + newPage);
        } else {
            MCLog.logan(TAG, newPage.toString() + " not exist !!!");
        }
    }

    @UiThread
    public final List<IMimiAppPage> getAllMiniAppPages() {
        if (pageList == null) {
            return new ArrayList<>();
        }
        // Returns a copy, so callers cannot change the tracked list through the result.
        return new ArrayList(pageList);
    }

    @UiThread
    public boolean checkPageAlreadyExist(IMimiAppPage page) {
        if (page == null || pageList == null) {
            return false;
        } else {
            return pageList.contains(page);
        }
    }

    @UiThread
    public void closeAllPages() {
        if (pageList == null || pageList.size() <= 0) {
            return;
        }
        // Iterates over a snapshot, so that a change to pageList made from inside close does not
        // break the loop. The list is cleared afterwards, whatever each page did.
        List<IMimiAppPage> pageList1 = new ArrayList<>(pageList);
        for (IMimiAppPage page: pageList1) {
            if (page != null) {
                page.close();
            }
        }
        pageList.clear();
        MCLog.logan("closeAllPages");
    }

    @UiThread
    public void reload(Bundle params) {
        if (pageList == null || pageList.size() <= 0) {
            return;
        }
        // Uses the same snapshot as closeAllPages, but keeps the list, and every page receives the
        // same Bundle instance.
        List<IMimiAppPage> pageList1 = new ArrayList<>(pageList);
        for (IMimiAppPage page: pageList1) {
            if (page != null) {
                page.reload(params);
            }
        }
        MCLog.logan("reload");
    }
}
