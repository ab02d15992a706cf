/*
 * Reads and writes two settings, a flag under "lyrebird_on" and a string under
 * "urlLyrebirdEditText", always through m.a with the application context, the name "environment"
 * and mode 2; the getters pass false and an empty string as defaults.
 */
package com.dianping.autotest

import android.content.Context
import com.meituan.android.cipstorage.m
import com.meituan.android.paladin.b

object AnimationConverter {
    init {
        b.a("ef1d147b773bc8d285b804cea8cbd286")
    }

    fun isLyrebirdOn(context: Context): Boolean {
        return m.a(context.applicationContext, "environment", 2).b("lyrebird_on", false)
    }

    fun getMockUrl(context: Context): String {
        return m.a(context.applicationContext, "environment", 2).b("urlLyrebirdEditText", "")
    }

    fun setLyrebirdOn(context: Context, enabled: Boolean) {
        m.a(context.applicationContext, "environment", 2).a("lyrebird_on", enabled)
    }

    fun setMockUrl(context: Context, mockUrl: String) {
        m.a(context.applicationContext, "environment", 2).a("urlLyrebirdEditText", mockUrl)
    }
}
