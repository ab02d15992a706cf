package com.dianping.dputils;

/**
 * Collection helpers: {@link com.dianping.utils.CollectionUtils}.
 */
public class CollectionUtils extends com.dianping.utils.CollectionUtils {
}
