/*
 * One row of the album list: a cover Uri, bucket name and id, item count, and a media type that
 * MediaBucketFragment reads as 0 image, 1 video or 2 all media.
 */
package com.sankuai.xm.integration.mediapicker.picchooser;

import android.net.Uri;

import java.io.Serializable;

public class BucketMediaItem implements Serializable {
    public int mediaType;
    public Uri mediaUri;
    public String bucketName;
    public String bucketId;
    public int count;

    static {
        com.meituan.android.paladin.b.a("97c3d10ec6d6275381447855ae08799b");
    }
}
