/*
 * Builds and migrates the schema of the message database as its DBOpenCallback. onCreate creates
 * all ten tables from their bean classes through TinyOrmManager. onUpgrade switches on the old
 * version with no breaks, so each case falls through into every later one and applies each
 * migration step in order up to the newest schema. After the schema work, a static
 * UpgradeListener, if one is set, is called, and the elapsed time goes to CacheStats. onDowngrade
 * only creates the sync-read table for one exact version pair, then notifies the same listener.
 */
package com.sankuai.xm.im.cache;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.db.DBConnection;
import com.sankuai.xm.base.db.DBOpenCallback;
import com.sankuai.xm.base.tinyorm.TinyOrmManager;
import com.sankuai.xm.im.cache.bean.DBGroupOpposite;
import com.sankuai.xm.im.cache.bean.DBPubOpposite;
import com.sankuai.xm.im.cache.bean.DBReceipt;
import com.sankuai.xm.im.cache.bean.DBSession;
import com.sankuai.xm.im.cache.bean.DBSyncRead;
import com.sankuai.xm.im.cache.bean.GroupDBMessage;
import com.sankuai.xm.im.cache.bean.KFDBMessage;
import com.sankuai.xm.im.cache.bean.PersonalDBMessage;
import com.sankuai.xm.im.cache.bean.PubDBMessage;
import com.sankuai.xm.im.session.entry.SessionStamp;
import com.sankuai.xm.im.util.IMLog;

public class MessageDbHelper implements DBOpenCallback {
    /**
     * Hook for other code to add its own migration work; both methods are called only after this
     * class's own schema steps have run.
     */
    public interface UpgradeListener {
        void onUpgrade(DBConnection conn, int oldVersion, int newVersion);
        void onDowngrade(DBConnection conn, int oldVersion, int newVersion);
    }

    /**
     * Static, so one listener is shared by every instance of this helper; null means no callback.
     */
    private static UpgradeListener listener;

    static {
        PaladinResources.register("f6340a88a235f5c7b7dcf2003f8bfbec");
    }

    /**
     * Replaces any earlier listener, so the last caller wins; passing null turns callbacks off.
     */
    public static void setListener(UpgradeListener l) {
        listener = l;
    }

    @Override
    public void onCreate(DBConnection conn) {
        // A new database goes through onCreate instead of onUpgrade, so every table that an
        // upgrade step creates (KF messages, pub and group opposites) must also be listed here.
        TinyOrmManager.getInstance().createTable(conn, PersonalDBMessage.class);
        TinyOrmManager.getInstance().createTable(conn, GroupDBMessage.class);
        TinyOrmManager.getInstance().createTable(conn, PubDBMessage.class);
        TinyOrmManager.getInstance().createTable(conn, DBSyncRead.class);
        TinyOrmManager.getInstance().createTable(conn, SessionStamp.class);
        TinyOrmManager.getInstance().createTable(conn, DBSession.class);
        TinyOrmManager.getInstance().createTable(conn, DBReceipt.class);
        TinyOrmManager.getInstance().createTable(conn, KFDBMessage.class);
        TinyOrmManager.getInstance().createTable(conn, DBPubOpposite.class);
        TinyOrmManager.getInstance().createTable(conn, DBGroupOpposite.class);
    }

    //注意：添加索引使用tinyorm方式
    @Override
    public void onUpgrade(DBConnection conn, int oldVersion, int newVersion) {
        IMLog.warn("SQLiteHelper::onUpgrade, oldVersion:" + oldVersion + ",newVersion:" + newVersion + " ,path:" + conn.getPath());
        long startTime = System.currentTimeMillis();
        // Cases fall through on purpose. For example, oldVersion 13 runs case 13 (uts column),
        // case 14 (group opposite table) and case 15 (seqid columns). Any version above 15 goes
        // straight to default. A new step belongs just before default and must not end in break.
        switch (oldVersion) {
            case 1: {
                // For a version-1 database the KF table is only created here, not migrated, which
                // is why the later kf_msg_info steps are guarded by oldVersion != 1.
                TinyOrmManager.getInstance().createTable(conn, KFDBMessage.class);
                // The default of 0 gives rows that already exist a value for the new column.
                conn.execSQL("alter table msg_sync_read add COLUMN peerAppid integer default 0");
                addChannelColumn(conn, "msg_info");
                addChannelColumn(conn, "grp_msg_info");
                addChannelColumn(conn, "pub_msg_info");
                addChannelColumn(conn, "session");
                addChannelColumn(conn, "msg_sync_read");
            }
            case 2: {
                // Personal messages get four named indexes, while the group and pub tables below
                // get all of their declared indexes.
                TinyOrmManager.getInstance().createIndex(conn, PersonalDBMessage.class, "message_sender_index");
                TinyOrmManager.getInstance().createIndex(conn, PersonalDBMessage.class, "message_session_cts_index");
                TinyOrmManager.getInstance().createIndex(conn, PersonalDBMessage.class, "message_session_sts_index");
                TinyOrmManager.getInstance().createIndex(conn, PersonalDBMessage.class, "message_cts_index");
                TinyOrmManager.getInstance().createIndexes(conn, GroupDBMessage.class);
                TinyOrmManager.getInstance().createIndexes(conn, PubDBMessage.class);
                // Skipped when oldVersion is 1, because the KF table was only created earlier in
                // this same run, in case 1.
                if (oldVersion != 1) {
                    TinyOrmManager.getInstance().createIndexes(conn, KFDBMessage.class);
                }
            }
            // Versions 3 and 4 share one step, as do 5 and 6, and 11 and 12, so either starting
            // version runs the same migrations.
            case 3:
            case 4: {
                conn.execSQL("alter table msg_info add COLUMN version integer default 0");
                conn.execSQL("alter table grp_msg_info add COLUMN version integer default 0");
                conn.execSQL("alter table pub_msg_info add COLUMN version integer default 0");
                conn.execSQL("alter table session add COLUMN version integer default 0");
                if (oldVersion != 1) {
                    conn.execSQL("alter table kf_msg_info add COLUMN version integer default 0");
                }
            }
            case 5:
            case 6: {
                conn.execSQL("alter table msg_info add COLUMN msgOppositeStatus integer default 0");
                conn.execSQL("alter table grp_msg_info add COLUMN msgOppositeStatus integer default 0");
                conn.execSQL("alter table pub_msg_info add COLUMN msgOppositeStatus integer default 0");
                conn.execSQL("alter table session add COLUMN msgOppositeStatus integer default 0");
                if (oldVersion != 1) {
                    conn.execSQL("alter table kf_msg_info add COLUMN msgOppositeStatus integer default 0");
                }
            }
            case 7: {
                // The message-id indexes are built together inside one transaction, unlike the
                // plain column changes around them.
                createMsgIdIndexes(conn);
            }
            case 8: {
                // The "''" argument yields "alter table msg_info add COLUMN reserveStringFour text
                // default ''", so old rows get an empty string rather than null.
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "reserveStringFour", "text", "''"));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "reserveStringFour", "text", "''"));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "reserveStringFour", "text", "''"));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "reserveStringFour", "text", "''"));
                if (oldVersion != 1) {
                    conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "reserveStringFour", "text", "''"));
                }
            }
            case 9: {
                // The integer 0 is formatted through %s, giving "default 0".
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "errorCode", "integer", 0));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "errorCode", "integer", 0));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "errorCode", "integer", 0));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "errorCode", "integer", 0));
                if (oldVersion != 1) {
                    conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "errorCode", "integer", 0));
                }
            }
            case 10: {
                TinyOrmManager.getInstance().createTable(conn, DBPubOpposite.class);
            }
            case 11:
            case 12: {
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "compatible", "text", "''"));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "compatible", "text", "''"));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "compatible", "text", "''"));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "compatible", "text", "''"));
                if (oldVersion != 1) {
                    conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "compatible", "text", "''"));
                }
            }
            case 13: {
                // 1L formats as "1", so rows that already exist in sync-read get uts 1 rather than
                // 0.
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_sync_read", "uts", "integer", 1L));
            }
            case 14: {
                TinyOrmManager.getInstance().createTable(conn, DBGroupOpposite.class);
            }
            case 15: {
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "msg_info", "seqid", "integer", 0));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "grp_msg_info", "seqid", "integer", 0));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "pub_msg_info", "seqid", "integer", 0));
                conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "session", "seqid", "integer", 0));
                if (oldVersion != 1) {
                    conn.execSQL(String.format("alter table %s add COLUMN %s %s default %s", "kf_msg_info", "seqid", "integer", 0));
                }
            }
            default:
                break;
        }
        // Runs after the built-in steps so the listener sees the migrated schema. It is also
        // called when oldVersion is above 15 and no step ran.
        if (listener != null) {
            listener.onUpgrade(conn, oldVersion, newVersion);
        }
        // The elapsed time covers both the schema steps and the listener callback.
        CacheStats.reportUpgrade(System.currentTimeMillis() - startTime, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(DBConnection conn, int oldVersion, int newVersion) {
        // Only the exact 6 to 5 pair triggers this. Any other downgrade leaves the schema as it is
        // and only notifies the listener.
        if (oldVersion == 6 && newVersion == 5) {
            TinyOrmManager.getInstance().createTable(conn, DBSyncRead.class);
        }
        // Unlike the check above, this runs for every downgrade pair.
        if (listener != null) {
            listener.onDowngrade(conn, oldVersion, newVersion);
        }
    }

    //非事务
    private void addChannelColumn(DBConnection conn, String tableName) {
        // Holds a single statement, so each call adds one channel integer column, defaulting to 0,
        // to the named table. The empty check only matters if more statements are added.
        String[] sqls = new String[]{
                String.format("alter table %s add COLUMN channel integer default 0",
                        tableName)
        };
        for (String sql : sqls) {
            if (!TextUtils.isEmpty(sql)) {
                conn.execSQL(sql);
            }
        }
    }

    //事务
    private void createMsgIdIndexes(DBConnection conn) {
        try {
            // If any createIndex throws, setTransactionSuccessful is skipped, endTransaction still
            // runs in finally, and the exception leaves onUpgrade before the listener and the
            // stats report run.
            DBProxy.getInstance().beginTransaction(conn);
            TinyOrmManager.getInstance().createIndex(conn, PersonalDBMessage.class, "msgid_index");
            TinyOrmManager.getInstance().createIndex(conn, GroupDBMessage.class, "grp_msgid_index");
            TinyOrmManager.getInstance().createIndex(conn, PubDBMessage.class, "pub_msgid_index");
            TinyOrmManager.getInstance().createIndex(conn, KFDBMessage.class, "kf_msgid_index");
            DBProxy.getInstance().setTransactionSuccessful(conn);
        } finally {
            DBProxy.getInstance().endTransaction(conn);
        }
    }
}
