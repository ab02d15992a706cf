package com.dianping.shield.extensions

/** A section or row kind's extension, under the name these callers use. */
typealias ExtensionFactory = ShieldExtension
