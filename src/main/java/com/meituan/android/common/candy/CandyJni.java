/*
 * Wraps native signing routines. A client key is computed once by native code and cached in a
 * static field, and a Java entry point passes byte data to native signing with a named key. Both
 * Java methods return early when MTGuard.selfExceptionCheck() returns false.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.common.dfingerprint.utils.log.DFPLog;
import com.meituan.android.paladin.b;

class CandyJni {
    static {
        b.a("cdbd4e7a42acb0e8623e921ea16add3c");
    }

    /**
     * Stays null until ClientKey succeeds. CandyPreprocessor reads it directly and calls ClientKey
     * when it is empty.
     */
    static String Client_KEY = null;

    static public native String getCandyData(Object obj, byte[] bArr);

    static public native String getCandyDataWithKey(Object context, byte[] data, String key);

    static public native String CandyClientKey(Object Context, byte[] myPackgeName, String mobileId);

    static String getCandyDataWithKeyForJava(Context context,byte[] data,String key){

        if(!MTGuard.selfExceptionCheck())
        {
            return null;
        }

         // Null or empty data returns null without calling native code.
         if(null==data||data.length==0)
             return null;
         else
             return getCandyDataWithKey(context,data,key);
     }

    static void ClientKey(Context context) {
        if(!MTGuard.selfExceptionCheck())
        {
            return;
        }

        if (Client_KEY == null) {
            // Catching Throwable also covers errors such as UnsatisfiedLinkError. The failure is
            // logged, Client_KEY stays null, and a later call tries again.
            try {
                Client_KEY = CandyClientKey(context,"MTDP".getBytes(),"MTDP");
            } catch (Throwable e) {
               DFPLog.error(e);
            }
        }
    }
}
