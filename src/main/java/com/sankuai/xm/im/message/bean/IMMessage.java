/*
 * Holds the fields common to all message kinds and is the base each kind extends. Most kinds shown
 * set msgType in their constructor and add their own fields. copyTo copies this base state.
 * Subclasses override it by calling super first and then copying their own fields only when the
 * target is of their class. Strings start as empty strings and numbers at 0, so an unset message
 * reads as empty rather than null. setSessionId fills the conversation-addressing fields from a
 * session in one step.
 */
package com.sankuai.xm.im.message.bean;

/**
 * 消息基类: 消息类型与会话类别、收发双方、时间、状态与扩展
 */
public class IMMessage implements ExtensionMessage {
    /**
     * Numeric kind code. The subclass constructors set it (for example 5 for calendar, 15 for
     * call), and copyTo passes it on unchanged.
     */
    private int msgType;
    private int category;
    private long msgId;
    /**
     * Uuid string, also returned by getMessageId; starts empty rather than null.
     */
    private String msgUuid = "";
    /**
     * sts and cts are plain longs stored as given; nothing here compares or converts them.
     */
    private long sts;
    private long cts;
    /**
     * msgStatus, msgOppositeStatus and fileStatus are three independent codes; no method here ties
     * one to another.
     */
    private int msgStatus;
    private int msgOppositeStatus;
    private int fileStatus;
    /**
     * chatId, channel, category, peerUid and peerAppId together place the message in a
     * conversation; setSessionId overwrites all five at once.
     */
    private long chatId;
    private short channel;
    private long fromUid;
    private String fromName = "";
    private long toUid;
    private short peerAppId;
    private String extension = "";
    /** The group manager who recalls this member's message (0: the sender recalls it). */
    private long adminUid;
    private boolean receipt;
    private long peerUid;
    private short fromAppId;
    private short toAppId;
    /**
     * direction and peerDeviceType are raw ints with no checks; any value set is kept and copied.
     */
    private int direction;
    private int peerDeviceType;
    private long msgSeqid;
    private String groupName = "";
    private int pubCategory;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getMsgUuid() {
        return msgUuid;
    }

    public void setMsgUuid(String msgUuid) {
        this.msgUuid = msgUuid;
    }

    /** The id a file transfer of this message reports under: its uuid. */
    public String getMessageId() {
        return msgUuid;
    }

    public long getSts() {
        return sts;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public long getCts() {
        return cts;
    }

    public void setCts(long cts) {
        this.cts = cts;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getMsgOppositeStatus() {
        return msgOppositeStatus;
    }

    public void setMsgOppositeStatus(int msgOppositeStatus) {
        this.msgOppositeStatus = msgOppositeStatus;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public long getChatId() {
        return chatId;
    }

    public void setChatId(long chatId) {
        this.chatId = chatId;
    }

    public short getChannel() {
        return channel;
    }

    public void setChannel(short channel) {
        this.channel = channel;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public short getPeerAppId() {
        return peerAppId;
    }

    public void setPeerAppId(short peerAppId) {
        this.peerAppId = peerAppId;
    }

    @Override
    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /** Whether the sender asked for a read receipt. */
    public boolean isReceipt() {
        return receipt;
    }

    public void setReceipt(boolean receipt) {
        this.receipt = receipt;
    }

    public long getPeerUid() {
        return peerUid;
    }

    public void setPeerUid(long peerUid) {
        this.peerUid = peerUid;
    }

    public short getFromAppId() {
        return fromAppId;
    }

    public void setFromAppId(short fromAppId) {
        this.fromAppId = fromAppId;
    }

    public short getToAppId() {
        return toAppId;
    }

    public void setToAppId(short toAppId) {
        this.toAppId = toAppId;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getPeerDeviceType() {
        return peerDeviceType;
    }

    public void setPeerDeviceType(int peerDeviceType) {
        this.peerDeviceType = peerDeviceType;
    }

    public long getMsgSeqid() {
        return msgSeqid;
    }

    public void setMsgSeqid(long msgSeqid) {
        this.msgSeqid = msgSeqid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getPubCategory() {
        return pubCategory;
    }

    public void setPubCategory(int pubCategory) {
        this.pubCategory = pubCategory;
    }

    /** Puts the message in the chat the session names. */
    public void setSessionId(com.sankuai.xm.im.session.SessionId sessionId) {
        // Reads five values from the session and leaves the sender and receiver fields (fromUid,
        // toUid, fromAppId, toAppId) untouched. A null session throws NullPointerException at the
        // first call.
        chatId = sessionId.getChatId();
        peerUid = sessionId.getPeerUid();
        category = sessionId.getCategory();
        peerAppId = sessionId.getPeerAppId();
        channel = sessionId.getChannel();
    }

    /**
     * Copies all 26 fields of this class into the target, whatever the target's class, so a field
     * added here must also be added to this list or copies will lose it. The target must not be
     * null. Strings and primitives are assigned directly; strings are immutable, so the shared
     * references cannot change under either message.
     */
    public void copyTo(IMMessage outputMessage) {
        // msgType is copied too, so copying one kind into an instance of another changes the
        // target's kind. An EventMessage (12) copied into an ImageMessage leaves it with msgType
        // 12 and its image fields as they were, because EventMessage.copyTo returns right after
        // super.
        outputMessage.msgType = this.msgType;
        outputMessage.category = this.category;
        outputMessage.msgId = this.msgId;
        outputMessage.msgUuid = this.msgUuid;
        outputMessage.sts = this.sts;
        outputMessage.cts = this.cts;
        outputMessage.msgStatus = this.msgStatus;
        outputMessage.msgOppositeStatus = this.msgOppositeStatus;
        outputMessage.fileStatus = this.fileStatus;
        outputMessage.chatId = this.chatId;
        outputMessage.channel = this.channel;
        outputMessage.fromUid = this.fromUid;
        outputMessage.fromName = this.fromName;
        outputMessage.toUid = this.toUid;
        outputMessage.peerAppId = this.peerAppId;
        outputMessage.extension = this.extension;
        outputMessage.adminUid = this.adminUid;
        outputMessage.receipt = this.receipt;
        outputMessage.peerUid = this.peerUid;
        outputMessage.fromAppId = this.fromAppId;
        outputMessage.toAppId = this.toAppId;
        outputMessage.direction = this.direction;
        outputMessage.peerDeviceType = this.peerDeviceType;
        outputMessage.msgSeqid = this.msgSeqid;
        outputMessage.groupName = this.groupName;
        outputMessage.pubCategory = this.pubCategory;
    }

    public long getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(long adminUid) {
        this.adminUid = adminUid;
    }
}
