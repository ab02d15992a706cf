/*
 * Callbacks for IM connection state, login result, logoff, kickoff and raw protocol events.
 */
package com.dianping.im;

public interface ChatLoginListener {
    void onConnecting();

    void onConnected();

    void onDisconnected();

    void onLoginRes(int result, long uid, String errString);

    void onLogoff();

    void onKickoff(long uid, int reason);

    void onProto(int uri, byte[] payload);
}
