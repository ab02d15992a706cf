package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

/**
 * Told when a view item's input has been computed (its size is known). Items that only need the
 * moment implement the first form; the processors that compute inputs call the second, with the
 * item's data.
 */
public interface ComputeViewInputListener {

    default void onComputeViewInputSuccess() {
    }

    default void onComputeViewInputSuccess(DynamicModuleViewItemData viewItemData) {
        onComputeViewInputSuccess();
    }
}
