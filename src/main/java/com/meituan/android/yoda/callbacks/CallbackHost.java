package com.meituan.android.yoda.callbacks;

import android.support.annotation.NonNull;

import com.meituan.android.yoda.interfaces.LifecycleCallback;
import com.meituan.android.yoda.interfaces.Messenger;

import java.util.Set;

public interface CallbackHost {

    /**
     * Registers a lifecycle callback.
     * @param callback lifecycle callback
     */
    void add(@NonNull LifecycleCallback callback);

    /**
     * Unregisters a lifecycle callback.
     * @param callback lifecycle callback
     */
    boolean remove(@NonNull LifecycleCallback callback);

    /**
     * Registers a messenger.
     * @param messenger messenger
     */
    void addMessenger(@NonNull Messenger messenger);

    /**
     * Unregisters a messenger.
     * @param messenger messenger
     */
    void removeMessenger(@NonNull Messenger messenger);

    Set<? extends Messenger> getMessengers();
}
