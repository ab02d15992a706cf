/*
 * Singleton proxy for the shared imkit_db.db database, built on BaseDBProxy. init opens it with
 * schema version 2 and a CommonDBOpenCallback. The connection hooks create the vcard manager when
 * a connection is ready and release it when the connection goes away. The password depends on
 * whether global database security is enabled. getDBName and getDBFileName return the same name,
 * and getDBVersion matches against both.
 */
package com.sankuai.xm.im.cache;

import android.content.Context;

import com.meituan.android.paladin.Paladin;
import com.sankuai.xm.base.db.BaseDBProxy;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.im.vcard.db.VCardDBManager;

public class CommonDBProxy extends BaseDBProxy {
    /**
     * Null until onConnectionReady has run, so getVcardDb returns null before a connection exists.
     */
    private VCardDBManager vcardDb;

    static {
        Paladin.record("451897565bb499a2b626f910827df118");
    }

    public static CommonDBProxy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private CommonDBProxy() {
    }

    public void init(Context context) {
        // Version 2 here must stay equal to the value returned by getDBVersion.
        com.sankuai.xm.base.db.DBOpenConfig dbConfig = new com.sankuai.xm.base.db.DBOpenConfig(2, new CommonDBOpenCallback());
        dbConfig.setThreshold(15);
        initDB(context, dbConfig, getDBFileName());
    }

    public VCardDBManager getVcardDb() {
        return vcardDb;
    }

    @Override
    protected String getDBPassword(String dir) {
        // With the global setting off, the password is empty; otherwise it is derived from the
        // file name.
        if (!com.sankuai.xm.base.db.DBGlobalConfig.getInstance().isEnabled()) {
            return "";
        }
        return com.sankuai.xm.base.db.DBSecurityUtils.getPassword(appContext, getDBFileName());
    }

    @Override
    public int getDBVersion(String appid) {
        // Matched by substring, so any id containing "imkit_db.db", such as a full path, gets 2;
        // null and other ids get -1.
        if (appid != null && (appid.contains(getDBName()) || appid.contains(getDBFileName()))) {
            return 2;
        }
        return -1;
    }

    @Override
    public com.sankuai.xm.base.db.DBOpenCallback createOpenCallback() {
        return new CommonDBOpenCallback();
    }

    @Override
    protected void initDBManagers() {
        this.vcardDb = new VCardDBManager(this);
    }

    @Override
    protected void onConnectionReady(DBConnection dbConnection) {
        initDBManagers();
    }

    @Override
    protected void onConnectionReleased(DBConnection db) {
        // Relies on onConnectionReady having set vcardDb earlier.
        this.vcardDb.release();
    }

    @Override
    public String getDBName() {
        return "imkit_db.db";
    }

    @Override
    protected String getDBFileName() {
        return "imkit_db.db";
    }

    private static class SingletonHolder {
        static CommonDBProxy INSTANCE = new CommonDBProxy();
    }
}
