package com.dianping.shield.node.cellnode

/** A node as its row's callbacks are given it, under the name these callers use. */
typealias CellInfo = CellNode
