/*
 * Holds a read-sync record for one chat and peer, mostly matching the pub_sync_read columns.
 * Identity is the chat, chat type, peer and peer appid; lstamp and rstamp are the data carried.
 */
package com.sankuai.xm.pub.data;

public class PubSyncReadItem {
    public long chatId = 0;
    public long peerUid = 0;
    public int chatType = 0;
    public short peerAppid = 0;
    public long lstamp = 0;
    public long rstamp = 0;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PubSyncReadItem{");
        sb.append("peerAppid=").append(peerAppid);
        sb.append(", chatId=").append(chatId);
        sb.append(", peerUid=").append(peerUid);
        sb.append(", chatType=").append(chatType);
        sb.append(", lstamp=").append(lstamp);
        sb.append(", rstamp=").append(rstamp);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PubSyncReadItem that = (PubSyncReadItem) o;
        return chatId == that.chatId &&
                peerUid == that.peerUid &&
                chatType == that.chatType &&
                peerAppid == that.peerAppid;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int by XOR-ing its high and low halves, then combines the fields
        // with multiplier 31. It uses the same four fields as equals, so equal items get equal
        // hashes.
        int result = (int)(chatId ^ (chatId >>> 32));
        result = 31 * result + (int)(peerUid ^ (peerUid >>> 32));
        result = 31 * result + chatType;
        result = 31 * result + peerAppid;
        return result;
    }

    /**
     * Requires chatId > 0, chatType > 0, peerUid >= 0 and a nonzero rstamp. For example, chatId 5,
     * chatType 1, peerUid 0, rstamp 0 fails only because of rstamp.
     */
    public boolean isVaild() {
        return chatId > 0 && chatType > 0 && peerUid >= 0 && rstamp != 0;
    }
}
