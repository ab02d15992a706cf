/*
 * Immutable data class pairing a page name with a fragment name, giving value-based equality and
 * copying.
 */
package com.dianping.main

import com.meituan.android.paladin.b

data class BundlePageNameItem(val pageName: String, val fragmentName: String) {

    companion object {
        init {
            b.a("1f5ffa58f3e9ab988026f7872a3a1882")
        }
    }
}
