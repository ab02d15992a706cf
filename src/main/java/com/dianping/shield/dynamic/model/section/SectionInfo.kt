package com.dianping.shield.dynamic.model.section

/**
 * A section of a dynamic module; BaseSectionInfo is the base of each section kind.
 */
interface SectionInfo {
    open class BaseSectionInfo : SectionInfo
}
