/*
 * Callback contract in which a selection reports an int container state and a cancellation reports
 * nothing.
 */
package com.meituan.doraemonpluginframework.sdk.contract;

public interface ContainerStateCallback {

    interface ContainerActionCallback {
        void onSelect(int containerState);
        void onCancel();
    }
}
