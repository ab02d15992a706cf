package com.dianping.shield.monitor

/**
 * The kind of Shield page or module a ShieldGAKey names.
 */
enum class ShieldGAType {
    PICASSOMODULE,
    PICASSOMODULESVC
}
