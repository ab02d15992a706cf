package com.meituan.android.common.dfingerprint.interfaces

/**
 * Both steps are left to implementations. IDFPManager supplies default bodies for encode and
 * postData.
 */
interface IDFPBase {
    /**
     * @param data:待编码/压缩的数据，数据是否需要编码/压缩取决于具体实现
     * @return 编码/压缩后的数据
     */
    fun encode(data: ByteArray): String

    /**
     * @param data:待发送的数据
     * @return 是否成功
     */
    fun postData(data: String): Boolean

}
