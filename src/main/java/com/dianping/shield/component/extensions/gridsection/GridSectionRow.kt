/*
 * A section type that carries an optional ViewHolderPool in sectionInfo, null by default.
 */
package com.dianping.shield.component.extensions.gridsection

import com.dianping.shield.node.cellnode.ShieldSection
import kotlin.jvm.JvmField

class GridSectionRow : ShieldSection() {

    @JvmField
    var sectionInfo:ViewHolderPool? = null

}
