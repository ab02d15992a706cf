/*
 * Holds one process-wide theme creator, replaceable through init at any time.
 */
package com.dianping.shield.component.utils

object PageContainerThemeManager {

    var pageContainerThemeCreator = PageContainerThemeCreator()

    fun init(creator: PageContainerThemeCreator) {
        pageContainerThemeCreator = creator
    }
}
