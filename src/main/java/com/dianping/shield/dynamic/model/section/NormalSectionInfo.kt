/*
 * Section model whose children list holds CellInfo entries, null until set.
 */
package com.dianping.shield.dynamic.model.section

import com.dianping.shield.dynamic.model.cell.CellInfo

import java.util.ArrayList

class NormalSectionInfo : SectionInfo.BaseSectionInfo(){
    var children: ArrayList<CellInfo>? = null
}
