package com.dianping.shield.component.extensions.common

/** The extension row's own-view step, under the name these callers use. */
typealias ExtensionNodeProcessor = ExtensionCellProcessor
