/*
 * Decodes a bit-flag int into previous and next link types, using separate bits for each
 * direction.
 */
package com.dianping.shield.dynamic.utils

import com.dianping.agentsdk.framework.LinkType

object LinkTypeResolver {

    fun resolvePreviousLinkType(i: Int): LinkType.Previous? {
        return when {
            // Disable is checked first, so i = 5, with both 4 and 1 set, yields
            // DISABLE_LINK_TO_PREVIOUS.
            i and 4 != 0 -> LinkType.Previous.DISABLE_LINK_TO_PREVIOUS
            i and 1 != 0 -> LinkType.Previous.LINK_TO_PREVIOUS
            else -> LinkType.Previous.DEFAULT
        }
    }

    fun resolveNextLinkType(i: Int): LinkType.Next? {
        return when {
            i and 8 != 0 -> LinkType.Next.DISABLE_LINK_TO_NEXT
            i and 2 != 0 -> LinkType.Next.LINK_TO_NEXT
            else -> LinkType.Next.DEFAULT
        }
    }
}
