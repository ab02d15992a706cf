package com.dianping.shield.node.processor.impl.section

/** The plain section step, under the name these callers use. */
typealias SectionDefaultProcessor = DefaultSectionProcessor
