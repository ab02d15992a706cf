package com.sankuai.meituan.android.knb.impl;

/**
 * The container's own services as the app hands them to KNBInitializer; the app uses the default
 * set, which needs no settings.
 */
public class KNBServiceImpl {
}
