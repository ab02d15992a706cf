/*
 * Static entry points for uploading a photo file: each method forwards its arguments unchanged to
 * the one shared MTUploadPhotoService instance and returns the UploadPhotoInfo it produces. The
 * overloads differ only in how upload credentials arrive: a raw signature with its timing values,
 * a prebuilt UploadToken, an UploadTokenParser that fetches one, a client id with a user token, or
 * an MTUploadPhotoConfig that bundles credentials with size, EXIF and watermark settings. The
 * @Deprecated forms take an extra url argument before user and otherwise pass the same values as
 * their newer counterparts.
 */
package com.dianping.imagemanager.utils.uploadphoto;

import com.meituan.android.paladin.b;

public class MTChannelUploader {
    static {
        b.a("4f3c0907974fc1b24730859f1383ee48");
    }

    @Deprecated
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String url, final String user,
                                              final UploadPhotoListener uploaderListener) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener);
    }

    @Deprecated
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String url, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, String signature,
                                              long acquiredTime, long lifeTimeInMillis) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, signature,
                acquiredTime, lifeTimeInMillis);
    }

    @Deprecated
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String url, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, final UploadToken uploadToken) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, uploadToken);
    }

    @Deprecated
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String url, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, final UploadTokenParser tokenParser) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, tokenParser);
    }

    /**
     * Supplies no bucket or credentials, so the service's three-argument overload decides both.
     */
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                              final UploadPhotoListener uploaderListener) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener);
    }

    /**
     * The service wraps signature, acquiredTime and lifeTimeInMillis into one UploadToken and
     * takes the V1 path with it.
     */
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, String signature,
                                              long acquiredTime, long lifeTimeInMillis) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, signature,
                acquiredTime, lifeTimeInMillis);
    }

    public static UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, final UploadToken uploadToken) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, uploadToken);
    }

    /**
     * No token is passed, so the V1 task first tries a valid token cached for this bucket and only
     * then asks tokenParser for a new one.
     */
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, final UploadTokenParser tokenParser) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, tokenParser);
    }

    /**
     * Same as the next overload with a null filename, so the multipart body carries no filename
     * field.
     */
    public static UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, final String clientId, final String userToken) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, clientId, userToken, null);
    }

    public static UploadPhotoInfo uploadPhoto(final String filePath, final String user,
                                              final UploadPhotoListener uploaderListener,
                                              String bucket, final String clientId, final String userToken, String customizeFilename) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, user, uploaderListener, bucket, clientId, userToken, customizeFilename);
    }

    /**
     * This is the only overload here that applies processOption, the size limits and the EXIF and
     * watermark settings, because only the config carries them.
     */
    public static UploadPhotoInfo uploadPhoto(final String filePath, MTUploadPhotoConfig config) {
        return MTUploadPhotoService.getInstance().uploadPhoto(filePath, config);
    }
}
