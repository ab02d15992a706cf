/*
 * Coordinates readers and writers of cached resource files by key within this process. All state
 * sits behind one lock, and nothing blocks: a caller that cannot take a read or write gets false
 * and must skip or retry. Readers are counted per key, while a writer is marked only by the key's
 * presence in the write map.
 */
package com.dianping.titans.service;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.HashMap;

final class ResourceRWGuarder {
    static {
        b.a("f6818380f563a590a67b024861a456e4");
    }

    private ResourceRWGuarder(){}
    private static final Object sRWCheckLock = new Object();
    /**
     * Number of active readers per key. The key is removed once the count reaches 0.
     */
    private static final HashMap<String, Integer> sReadFlag = new HashMap<>();
    /**
     * Key presence alone marks a writer; the value is always null.
     */
    private static final HashMap<String, Boolean> sWriteFlag = new HashMap<>();

    /**
     * 测试和设置对某唯一文件的读取操作，如果写标志未清除，则返回false。
     *
     * @param key     资源文件的唯一标识
     * @param isEnter true-设置读锁，false-释放读锁。
     * @return 是否成功获取读锁或释放读锁
     */
    static boolean checkAndSetRead(String key, boolean isEnter) {
        synchronized (sRWCheckLock) {
            // A flagged writer blocks both entering and leaving a read.
            if (sWriteFlag.containsKey(key)) {
                return false;
            }

            Integer readOp = sReadFlag.get(key);
            //如果readOp为null，则前面没有读操作。
            if (readOp == null) {
                readOp = 0;
            }

            if (isEnter) {
                sReadFlag.put(key, readOp + 1);
            } else {
                //如果readOP小于0，出现不匹配的退出
                if (--readOp < 0) {
                    if (KNBWebManager.isDebug()) {
                        throw new RuntimeException("incorrectly read state: " + key);
                    }
                    readOp = 0;
                }
                //如果readOp等于0，则已经没有读操作
                if (readOp == 0) {
                    sReadFlag.remove(key);
                } else {
                    //readOp > 0,说明还有读操作
                    sReadFlag.put(key, readOp);
                }
            }

            return true;
        }
    }

    /**
     * 测试和设置对某唯一文件的写入操作。只有没有其它对应的读操作，并且写锁状态与测试标识一致时才能成功设置（所谓测试拿锁）。
     *
     * @param key     资源文件的唯一标识
     * @param test    期望的当前写锁状态
     * @param enter   true-设置写锁，false-释放写锁
     * @return 是否成功获取写锁或释放写锁
     */
    static boolean checkAndSetWrite(String key, boolean test, boolean enter) {
        synchronized (sRWCheckLock) {
            // Any active reader refuses the write, whatever test and enter are.
            if (sReadFlag.get(key) != null && sReadFlag.get(key) > 0) {
                return false;
            }
            // test states the expected writer flag. Take the flag with test false and enter true,
            // and release it with test true and enter false, so a second writer is refused.
            if (sWriteFlag.containsKey(key) != test) {
                return false;
            }
            //进入写操作保护，设置写锁。
            if (enter) {
                sWriteFlag.put(key, null);
            } else {
                //写操作退出，解除对文件的写锁定。
                sWriteFlag.remove(key);
            }

            return true;
        }
    }

}
