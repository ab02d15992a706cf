/*
 * Persists one encrypted string with an expiry timestamp, plus two plain timestamps, through the
 * settings wrapper it extends. saveDfp AES-encrypts and Base64-encodes the value before writing it
 * and its expiry, and getDfp reverses both steps. isOutDate combines the stored expiry with a
 * successful getDfp to decide whether the value has to be produced again. A single shared instance
 * is created by double-checked locking.
 */
package com.meituan.android.common.dfingerprint.store;

import android.content.Context;
import android.util.Base64;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.paladin.b;

import java.nio.charset.Charset;

public class EncStore extends BaseFileStore {

    static {
        b.a("73c2104489841fabbb9f658742db3dea");
    }

    private String LOCAL_DFP = "localDfp";
    private String LOCAL_DFP_TIME = "localDfpTime";
    private String LOCAL_DFP_BATTERY = "lastB";

    private EncStore(Context context) {
        super(context, "mtguard");
    }

    /**
     * volatile so that the unlocked null test in getInstance sees either null or a fully built
     * object; once the instance exists, the context passed on later calls is not used.
     */
    private static volatile EncStore instance = null;

    public static EncStore getInstance(Context context) {
        if (instance == null) {
            synchronized (BaseFileStore.class) {
                if (instance == null) {
                    instance = new EncStore(context);
                }
            }
        }

        return instance;
    }

    public boolean isOutDate() {
        long expireTime = this.getExpireTime();
        if (expireTime <= 0) {
            return true;
        }
        // Example: an expiry 1000 ms ahead with a value that decrypts gives false; a past expiry,
        // or a value that is missing or fails to decrypt, gives true.
        return !(expireTime > System.currentTimeMillis() && this.getDfp() != null);
    }

    public synchronized boolean saveDfp(String dfp, long expireTime) {
        // Empty values and non-positive expiries are rejected before encryption, so this method
        // only ever writes a non-empty ciphertext with a positive expiry.
        if (mContext != null && dfp != null && !dfp.isEmpty() && expireTime > 0) {
            byte[] cipherData = MTGuard.encryptAES(dfp.getBytes(), "aesKey".getBytes(), "AES");
            if (cipherData != null && cipherData.length != 0) {
                // getDfp decodes with the same Base64.DEFAULT flag, so the flags on both sides
                // have to change together.
                String localDfp = Base64.encodeToString(cipherData, Base64.DEFAULT);
                writeString(LOCAL_DFP, localDfp);
                writeLong(LOCAL_DFP_TIME, expireTime);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public synchronized String getDfp() {
        if (mContext == null) {
            return null;
        }
        String cipherText = readString(LOCAL_DFP);

        if (cipherText == null) {
            return null;
        }
        byte[] plainData = MTGuard.decryptAES(Base64.decode(cipherText, Base64.DEFAULT), "aesKey".getBytes(), "AES");
        if (plainData == null || plainData.length == 0) {
            return null;
        }
        return new String(plainData, Charset.forName("UTF-8"));
    }

    public long getExpireTime() {
        if (mContext == null) {
            return -1;
        }

        long time = readLong(LOCAL_DFP_TIME);
        if (time == -1)
            return -1;

        return time;
    }

    public long getLastBattery() {
        return readLong(LOCAL_DFP_BATTERY);
    }

    public void setLastBattery(long timeMillis) {
        // Non-positive times are dropped, so through this method the stored value is always
        // positive, and -1 from getLastBattery means it was never set.
        if (timeMillis <= 0) {
            return;
        }
        writeLong(LOCAL_DFP_BATTERY, timeMillis);
    }

    public void setFirstLaunchTime(long timeMillis) {
        if (timeMillis <= 0) {
            return;
        }
        writeLong("flt", timeMillis);
    }

    public long getFirstLaunchTime() {
        return readLong("flt");
    }

}
