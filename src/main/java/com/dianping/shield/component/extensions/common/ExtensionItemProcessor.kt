package com.dianping.shield.component.extensions.common

/** The extension row's config step, under the name these callers use. */
typealias ExtensionItemProcessor = ExtensionRowProcessor
