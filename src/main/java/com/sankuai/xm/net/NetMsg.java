package com.sankuai.xm.net;

/**
 * One request queued to the network thread; type says which fields it uses:
 * 4 create, 5 send, 6 connect, 7 close, 8 add timer, 9 remove timer, 10 release.
 */
public class NetMsg
{
    public static final int TYPE_CREATE = 4;
    public static final int TYPE_SEND = 5;
    public static final int TYPE_CONNECT = 6;
    public static final int TYPE_CLOSE = 7;
    public static final int TYPE_ADD_TIMER = 8;
    public static final int TYPE_DEL_TIMER = 9;
    public static final int TYPE_RELEASE = 10;

    public int type;
    public int linkid;
    public boolean istcp;
    public INetLinkHandler handler;
    public byte[] buf;
    public int offset;
    public int len;
    public String ip;
    public int port;
    public int id;
    public int interval;

    public NetMsg(int type, int linkid)
    {
        this.type = type;
        this.linkid = linkid;
    }
}
