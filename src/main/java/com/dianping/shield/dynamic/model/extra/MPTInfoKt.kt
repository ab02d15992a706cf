/*
 * Copies an MPTInfo into a Bundle under the keys category, cid and labs. Category and cid are
 * non-null, so they are always written, while labs is skipped when null.
 */
@file:JvmName("MPTInfoKt")

package com.dianping.shield.dynamic.model.extra

import android.os.Bundle

fun MPTInfo.addToBundle(bundle:Bundle) {
    category?.let {
        bundle.putString("category", category)
    }

    cid?.let {
        bundle.putString("cid", cid)
    }

    labs?.let {
        bundle.putSerializable("labs", labs)
    }
}
