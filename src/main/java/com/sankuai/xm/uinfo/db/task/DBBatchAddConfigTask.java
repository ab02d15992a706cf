/*
 * Stores a list of config items in one addConfigs call and then runs an optional callback. A null
 * or empty list returns before the callback runs.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.UConfigItem;
import com.sankuai.xm.uinfo.db.DBService;

import java.util.ArrayList;

public class DBBatchAddConfigTask implements Runnable {
    private ArrayList<UConfigItem> mItems = null;
    private Runnable mRunnable = null;

    public DBBatchAddConfigTask(ArrayList<UConfigItem> items, Runnable runnable) {
        mItems = items;
        mRunnable = runnable;
    }

    @Override
    public void run() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }

        DBService.UConfigTable table = DBService.getInstance().getUConfigTable();
        if (table != null) {
            table.addConfigs(mItems);
        }

        // Runs even when the config table was unavailable and nothing was stored.
        if (mRunnable != null) {
            mRunnable.run();
        }
    }
}
