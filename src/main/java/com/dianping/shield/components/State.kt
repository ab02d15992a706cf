package com.dianping.shield.components

/**
 * The lifecycle state ShieldPageManager brings a page beneath (or back on top of) the page stack to.
 */
enum class State {
    RESUMED,
    STOPPED
}
