/*
 * Wraps an upload signature with its timing data. Validity is counted from construction time,
 * while expiredTime is only checked for being positive and compared in isFresherThan.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

public class UploadToken {

    private static final long EXPIRE_BUFFER = 30000L; // 为了保证有效期，设置一个长度为30秒的缓冲时间。

    public String signature;
    public long expiredTime;
    public long validLifeTime;
    public long acquiredTime;

    static {
        b.a("ebab38fda7fd98ba373a6fe8e078d69a");
    }

    public UploadToken(String signature, long expiredTime, long validLifeTime) {
        this.signature = signature;
        this.expiredTime = expiredTime;
        this.validLifeTime = validLifeTime;
        this.acquiredTime = System.currentTimeMillis();
    }

    public boolean isValid() {
        // The 30 s buffer ends validity early: with validLifeTime 600000 ms, the token stops being
        // valid 570 s after construction.
        long currentTime = System.currentTimeMillis() + EXPIRE_BUFFER;
        return !TextUtils.isEmpty(signature) && expiredTime > 0 && validLifeTime > 0
                && currentTime < acquiredTime + validLifeTime;
    }

    public boolean isFresherThan(UploadToken token) {
        // A null token counts as older, and equal expiredTime values return false.
        return token == null || this.expiredTime > token.expiredTime;
    }
}
