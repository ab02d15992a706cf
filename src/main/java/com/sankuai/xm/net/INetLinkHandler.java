/*
 * Callbacks a link receives for connection changes, incoming data and fired timers.
 */
package com.sankuai.xm.net;

import java.nio.ByteBuffer;

public interface INetLinkHandler
{
    public void onConnected();
    public void onDisconnected();
    public void onData(ByteBuffer buffer);
    public void onTimer(int timerid, int interval);
}
