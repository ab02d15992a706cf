/*
 * Two no-argument hooks; ReceiveImMessageImpl acts only on onReceivePubMsg.
 */
package com.dianping.im;

public  interface ReceiveMsgListener{
    
    public void onReceivePubMsg();
    
    public void onReceiveImMsg();
}
