/*
 * Holds cache bookkeeping: ids, an activeTs stamp, an offset and the latest and oldest uuid
 * strings. SortCache orders records by activeTs.
 */
package com.sankuai.xm.im.data;

import java.util.Comparator;

public class MsgCacheInfo {
    public short    toAppid         = 0;
    public long     slId            = 0;
    public long     activeTs        = 0;
    public int      offset          = 0;
    public String   curLatestUuid   = "";
    public String   curOldestUuid   = "";

    /**
     * Sorts ascending by activeTs, so 100 against 40 gives 1; as an inner class it needs an
     * enclosing instance to construct.
     */
    public class SortCache implements Comparator<MsgCacheInfo> {
        @Override
        public int compare(MsgCacheInfo lhs, MsgCacheInfo rhs) {
            long ret = lhs.activeTs - rhs.activeTs;
            return ret > 0 ? 1 : ret < 0 ? -1 : 0;
        }
    }
}
