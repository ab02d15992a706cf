/*
 * Holds one process-wide TlsSession built from an embedded key string. initKey must run before
 * getKey returns anything. If building the session throws, the stack trace is printed and the
 * previous value is kept, which is null at first.
 */
package com.dianping.luban.utils;

import com.dianping.luban.LubanService;
import dianping.com.nvtls.TlsFactory;
import dianping.com.nvtls.TlsSession;

public class SecureKeyHolder {
    private static TlsSession key;

    public static void initKey(){
        try {
            key = TlsFactory.getTlsSession(2, dianping.com.nvtls.util.KeyDecoder.decode(getKeyData()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the embedded string by LubanService.isBetaEnv(). initKey passes it through
     * KeyDecoder.decode before it reaches TlsFactory.
     */
    public static String getKeyData(){
        if(LubanService.isBetaEnv()){
            return "AQAAADBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCqmZ0MMgVXe3rKRI7OSrUpLEVQgxHO8NndL2G4zWkvbLi/w42KpK87LL3ssaDMNZ4V4exeK9VoifvdD8y2GB6AwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQ/XA7CKGOelLDm3tcV8ukiSmHqn8NGpYMvmMinHAr/hfRabMqp5OfxpFA+YuHwagu+pBNtxGQPV8OxZARLUAhB";

        }else{
            return "AQAAADBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABCqmZ0MMgVXe3rKRI7OSrUpLEVQgxHO8NndL2G4zWkvbLi/w42KpK87LL3ssaDMNZ4V4exeK9VoifvdD8y2GB6AwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAQ/XA7CKGOelLDm3tcV8ukiSmHqn8NGpYMvmMinHAr/hfRabMqp5OfxpFA+YuHwagu+pBNtxGQPV8OxZARLUAhB";
        }
    }

    /**
     * Null until initKey has succeeded.
     */
    public static TlsSession getKey(){
        return key;
    }
}
