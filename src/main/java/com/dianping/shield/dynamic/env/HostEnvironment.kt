package com.dianping.shield.dynamic.env

import com.dianping.shield.dynamic.protocols.DynamicHost

/**
 * What a module engine's mapping gives a module page for a module (DynamicMapping.EnvironmentFactory):
 * the maker of the module's script host, and the engine environment that loads and runs its script.
 */
class HostEnvironment(val hostCreator: HostCreator, val dynamicEnvironment: DynamicEnvironment) {

    /** Makes the script host of a module (or of one of its views), from what the page passes. */
    interface HostCreator {
        fun createHostView(vararg data: Any?): DynamicHost
    }
}
