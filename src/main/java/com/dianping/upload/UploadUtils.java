package com.dianping.upload;

/**
 * The photo upload to a mapi address: {@link com.dianping.base.web.upload.UploadUtils}.
 */
public class UploadUtils extends com.dianping.base.web.upload.UploadUtils {
}
