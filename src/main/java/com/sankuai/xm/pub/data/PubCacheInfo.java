/*
 * Holds the fetch and cache state for one public-account chat: the receiving appid, the last
 * activity time, the fetch offset and the UUIDs of the newest and oldest messages fetched so far.
 * SortCache orders these entries by activity time.
 */
package com.sankuai.xm.pub.data;

import java.util.Comparator;

/**
 * 一种公共号chat对应的所有公共号id的缓存和抓取信息
 */
public class PubCacheInfo {
    public short    toAppid;                // 接收方appid
    public long     slId;
    public long     activeTs;               // 最近一次活动时间的时间戳
    public int      offset;                 // 当前抓取到的缓存偏移
    public String   curLatestUuid;          // 最新一条消息的UUID
    public String   curOldestUuid;          // 当前抓取到的最老一条消息的UUID

    public PubCacheInfo(){
        toAppid = 0;
        slId = 0;
        activeTs = 0;
        offset = 0;
        curLatestUuid = "";
        curOldestUuid = "";
    }

    /**
     * 比较缓存时间, 用于排序
     */
    public class SortCache implements Comparator<PubCacheInfo> {
        @Override
        public int compare(PubCacheInfo lhs, PubCacheInfo rhs) {
            long result = lhs.activeTs - rhs.activeTs;
            return result > 0 ? 1 : (result < 0 ? -1 : 0);

        }
    }
}
