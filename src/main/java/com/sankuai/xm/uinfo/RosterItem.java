/*
 * A plain data holder for one roster entry: user id, nickname, remark name, star value, status and
 * an extension string. It also defines update bit flags, and status codes that the nested enum
 * repeats as values.
 */
package com.sankuai.xm.uinfo;

public class RosterItem {

    /**
     * 好友状态
     */
    public enum RosterStatus {
        /**
         * The codes 1, 3 and 9 equal STATUS_NORMAL, STATUS_DELETED and STATUS_BLACK_LIST, and
         * getStatus returns that code.
         */
        NORMAL(1),
        DELETED(3),
        BLACKLIST(9);

        private int mStaus;

        RosterStatus(int status) {
            mStaus = status;
        }

        public int getStatus() {
            return mStaus;
        }
    }

    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_DELETED = 3;
    public static final int STATUS_BLACK_LIST = 9;
    /**
     * Each update flag is a single bit so they combine with OR; for example UPDATE_NICK |
     * UPDATE_STAR gives 0x05.
     */
    public static final int UPDATE_NICK = 0x01;
    public static final int UPDATE_REMARK = 0x02;
    public static final int UPDATE_STAR = 0x04;
    public static final int UPDATE_STATUS = 0x08;

    /**
     * 0xFFF sets the low twelve bits, which covers all four single-bit flags above.
     */
    public static final int UPDATE_ALL = 0xFFF;

    public int flag = 0; //标志
    public long uid = 0; //uid
    public String nick = null; //昵称
    public String remark = null; //备注名
    public int star = 0;
    public RosterStatus status; //好友状态
    public String jsonExt = null; //扩展字段

    @Override
    public String toString() {
        // The output includes every field except flag; a null status prints as null.
        return "RosterItem{" +
                "uid=" + uid +
                ", nick='" + nick + '\'' +
                ", remark='" + remark + '\'' +
                ", star=" + star +
                ", status=" + status +
                ", jsonExt='" + jsonExt + '\'' +
                '}';
    }
}
