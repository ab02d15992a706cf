/*
 * Byte-array encrypt and decrypt operations; callers here treat a null result as failure.
 */
package com.meituan.android.common.dfingerprint.interfaces

interface ICypher {
    fun encrypt(bytes: ByteArray): ByteArray?
    fun decrypt(bytes: ByteArray): ByteArray?
}
