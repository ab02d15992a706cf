package com.dianping.shield.node.processor.impl.row

/** The row step, under the name these callers use. */
typealias RowItemProcessor = RowProcessor
