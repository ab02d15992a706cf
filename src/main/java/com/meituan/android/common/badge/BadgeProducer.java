package com.meituan.android.common.badge;

import java.util.List;

/**
 * Supplies, each time a badge is made, the identities the device's badge carries. A method may
 * answer null where the app has no such value.
 */
public interface BadgeProducer {
    String uuId();

    String dpId();

    String unionId();

    String userId();

    String cityId();

    String accountPhone();

    String pushToken();

    String channel();

    String appHash();

    List<CustomizedProvider> customizedInfo();

    String dxId();

    String oneId();

    String posSN();
}
