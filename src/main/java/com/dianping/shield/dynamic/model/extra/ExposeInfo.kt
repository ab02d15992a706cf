package com.dianping.shield.dynamic.model.extra

/**
 * What a module's script asks to hear of an item's exposure: the delay before it counts as seen,
 * and the script functions told when it is exposed, comes on screen and leaves it.
 */
interface ExposeInfo {
    var exposeDelay: Int?
    var exposeCallback: String?
    var appearOnScreenCallback: String?
    var disappearFromScreenCallback: String?
}
