package com.dianping.shield.dynamic.model.cell

/**
 * A cell of a dynamic section.
 */
interface CellInfo
