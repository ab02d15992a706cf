package com.dianping.shield.node.processor.impl.section

/** The section step, under the name these callers use. */
typealias SectionItemProcessor = SectionProcessor
