package com.dianping.utilsmy;

/**
 * Pictures for upload and display: {@link com.dianping.utils.ImageUtils}.
 */
public class ImageUtils extends com.dianping.utils.ImageUtils {
}
