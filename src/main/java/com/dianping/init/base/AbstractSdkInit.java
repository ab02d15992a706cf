package com.dianping.init.base;

/**
 * A start-up task of an SDK: the task base under the name the SDK tasks use ({@link BaseInit}).
 */
public abstract class AbstractSdkInit extends BaseInit {
}
