package com.dianping.shield.node.processor

/** The node framework's processing step, under the name these callers use. */
typealias NodeProcessor = CellProcessor
