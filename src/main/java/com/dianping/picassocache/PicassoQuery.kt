/*
 * Describes which cached JS files a request covers. PicassoCache checks groupName first, then
 * fileName, then fileNames.
 */
package com.dianping.picassocache

import com.meituan.android.paladin.PaladinResources

/**
 * 构建缓存文件版本号内容时使用
 */
class PicassoQuery {
    // 文件组的名称
    var groupName: String? = null
    // 单个文件名，只有一个时使用，优先级大于fileNames
    var fileName: String? = null
    // 文件名列表，只有一个时使用fileName，优先级小于fileName
    var fileNames: Array<String>? = null

    companion object {
        init {
            PaladinResources.register("c06ce78fdf18ec9289cc070f66c57c9b")
        }
    }
}
