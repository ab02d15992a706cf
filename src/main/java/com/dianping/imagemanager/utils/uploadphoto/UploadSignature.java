/*
 * Holds an upload token with a score and a lifetime in milliseconds, timing validity from when the
 * object is built.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import android.text.TextUtils;

import com.meituan.android.paladin.Paladin;

public class UploadSignature {
    public long score;
    public String token;
    public long createdAt;    // 对象创建时间戳
    public long lifetime;        // token有效时间

    static {
        Paladin.record("ebab38fda7fd98ba373a6fe8e078d69a");
    }

    public UploadSignature(String token, long score, long lifetime) {
        this.token = token;
        this.score = score;
        this.lifetime = lifetime;
        createdAt = System.currentTimeMillis();
    }


    /**
     * Valid only with a non-empty token, a positive score and lifetime, and more than 30 seconds
     * left; with a lifetime of 60000 it turns invalid 30 seconds after creation.
     */
    public boolean isValid() {
        boolean valid = !(TextUtils.isEmpty(token) || score <= 0 || lifetime <= 0);
        if (valid) {
            long now = System.currentTimeMillis();
            if (now + 30 * 1000 >= createdAt + lifetime) {
                valid = false;
            }
        }
        return valid;
    }

    /**
     * A higher score wins and any signature beats null; equal scores do not count as better.
     */
    public boolean isBetterThan(UploadSignature other) {
        return other == null || score > other.score;
    }
}
