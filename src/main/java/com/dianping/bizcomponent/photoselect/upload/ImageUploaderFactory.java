/*
 * Static entry point that picks the uploader type by its arguments: the five-argument form builds
 * a signature-based uploader and the three-argument form a token-based one.
 */
package com.dianping.bizcomponent.photoselect.upload;

import com.meituan.android.paladin.b;

public final class ImageUploaderFactory {

    static {
        b.a("7734beaf63bb828c5198a8245381b75e");
    }

    private ImageUploaderFactory() {
        // Throwing keeps the class from being instantiated, even through reflection.
        throw new AssertionError();
    }

    public static ImageUploader create(String bucket, String identifier, String signature,
        long expiredTime, long validLifeTime) {
        return new SignatureUploader(bucket, identifier, signature, expiredTime, validLifeTime);
    }

    public static ImageUploader create(String bucket, String token, String clientId) {
        return new TokenUploader(bucket, token, clientId);
    }

}
