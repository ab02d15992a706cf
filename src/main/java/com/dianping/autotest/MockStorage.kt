/*
 * Keeps the mock switch and mock URL in the key-value store named "environment", always opened
 * from the application context. The getters fall back to false for the switch and an empty string
 * for the URL. Each setter writes a single key.
 */
package com.dianping.autotest

import android.content.Context

import com.meituan.android.cipstorage.k
import com.meituan.android.paladin.b

/**
 * Mock系统在CIPStorage中存储
 **/
object MockStorage {
    const val MOCK_SWITCH = "lyrebird_on"
    const val MOCK_URL = "urlLyrebirdEditText"

    init {
        b.a("ef1d147b773bc8d285b804cea8cbd286")
    }

    fun getMockSwitch(context: Context): Boolean {
        return k.a(context.applicationContext, "environment", 2).b(MOCK_SWITCH, false)
    }

    fun getMockUrl(context: Context): String {
        return k.a(context.applicationContext, "environment", 2).b(MOCK_URL, "")
    }

    fun setMockSwitch(context: Context, open: Boolean) {
        k.a(context.applicationContext, "environment", 2).a(MOCK_SWITCH, open)
    }

    fun setMocUrl(context: Context, mockUrl: String) {
        k.a(context.applicationContext, "environment", 2).a(MOCK_URL, mockUrl)
    }
}
