package com.dianping.utils;

/**
 * dp and sp in pixels and back: {@link com.dianping.dputils.PXUtils}.
 */
public class PXUtils extends com.dianping.dputils.PXUtils {
}
