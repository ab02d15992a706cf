package com.meituan.android.yoda.bean;

import android.support.annotation.Keep;

/**
 * Where the face page uploads its frames: the upload url and the signed form fields (the key's
 * folder, the access id, the policy and its signature).
 */
@Keep
public class S3Parameter {

    public String url;
    public String dir;
    public String accessid;
    public String policy;
    public String signature;
}
