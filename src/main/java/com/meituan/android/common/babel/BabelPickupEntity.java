package com.meituan.android.common.babel;

import java.util.HashSet;
import java.util.Set;

/** The "pick" rules of the uploader config: whether records are picked up, and the categories never picked. */
class BabelPickupEntity {

    boolean toggle;
    final Set<String> blacklist = new HashSet<>();
}
