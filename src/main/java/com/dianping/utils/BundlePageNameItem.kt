/*
 * Immutable value pairing a page name with its fragment name.
 */
package com.dianping.utils

import com.meituan.android.paladin.b

data class BundlePageNameItem(val pageName: String, val fragmentName: String) {
	companion object {
		init {
			b.a("3aa003113b1814d3375911330b152b0f")
		}
	}
}
