/*
 * Declares callbacks for the create, resume, pause and destroy stages of the host container.
 */
package com.meituan.doraemon.modules.basic;

public interface IContainerLifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostCreate();

    void onHostDestroy();
}
