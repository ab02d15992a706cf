/*
 * Holds the single replaceable config that each new ComponentConfig reads from.
 */
package com.dianping.shield.component.utils

object ComponentConfigManager {
    var config = DefaultComponentConfig()
}
