package com.sankuai.xm.login.net;

/**
 * What a NetLink tells its owner: a link event, a link that connected and a link that closed
 * (with the sub-code of why).
 */
public interface LinkCallback {
    void onLinkEvent(int event, int subEvent);

    void onLinkConnected(int linkId, int result);

    void onLinkClosed(int linkId, int subCode, int extra);
}
