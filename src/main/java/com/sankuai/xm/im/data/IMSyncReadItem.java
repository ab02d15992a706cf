/*
 * Read position for one chat, identified by chatId, chatType and peerAppid. ChatService fills
 * lstamp from the chat-list row and carries rstamp over from the stored item.
 */
package com.sankuai.xm.im.data;

public class IMSyncReadItem {
    public long chatId  = 0;
    public int  chatType = 0;
    public short peerAppid = 0;
    public long lstamp = 0L;
    public long rstamp = 0L;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IMSyncReadItem{");
        sb.append("peerAppid=").append(peerAppid);
        sb.append(", chatId=").append(chatId);
        sb.append(", chatType=").append(chatType);
        sb.append(", lstamp=").append(lstamp);
        sb.append(", rstamp=").append(rstamp);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Identity ignores both stamps, so two items for the same chat are equal whatever their
     * positions; hashCode uses the same three fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IMSyncReadItem that = (IMSyncReadItem) o;

        if (chatId != that.chatId) return false;
        if (chatType != that.chatType) return false;
        if (peerAppid != that.peerAppid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (chatId ^ (chatId >>> 32));
        result = 31 * result + chatType;
        result = 31 * result + (int) peerAppid;
        return result;
    }

    /**
     * Needs a positive chatId and chatType and a nonzero rstamp, so a new item with no stored
     * predecessor fails while its rstamp is still 0.
     */
    public boolean isVaild()
    {
        return chatId > 0 && chatType > 0 && rstamp != 0;
    }
}
