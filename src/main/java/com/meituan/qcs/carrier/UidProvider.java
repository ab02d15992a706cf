/*
 * Supplies the user id stamped on each event; it may return null.
 */
package com.meituan.qcs.carrier;

import android.support.annotation.Nullable;

public interface UidProvider {

    @Nullable
    String getUid();
}
