/*
 * Trims the user info table by calling clearOldDatas only when it holds more than 1000 rows; at
 * exactly 1000 rows it is left untouched.
 */
package com.sankuai.xm.uinfo.db.task;

import com.sankuai.xm.uinfo.db.DBService;

public class DBClearOldDataTask implements Runnable {
    @Override
    public void run() {
        DBService.UInfoTable table = DBService.getInstance().getUInfoTable();
        if (table != null) {
            if (table.getDataCount() > 1000) {
                table.clearOldDatas();
            }
        }
    }
}
