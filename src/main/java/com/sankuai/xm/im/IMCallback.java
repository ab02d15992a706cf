package com.sankuai.xm.im;

/**
 * The chat kit's one-result callback: an {@link IMClient.ResultCallback} under the name its
 * screens use.
 */
public abstract class IMCallback<T> extends IMClient.ResultCallback<T> {
}
