/*
 * Mutable description of one contextual action: the title defaults to empty, and every other field
 * starts as null.
 */
package com.dianping.shield.dynamic.model.extra

class ContextualAction {
    var title:String = ""
    var style:Int? = null
    var backgroundColor:String? = null
    var imageBase64:String? = null
    var onAction:String? = null
    var contextualActionId:Int? = null
}
