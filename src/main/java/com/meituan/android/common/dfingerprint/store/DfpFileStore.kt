/*
 * Keeps a small string-to-string JSON map in one file under a hidden ".mtdfp" directory on
 * external storage. Each set reads and decodes the whole file, changes one key, then re-encodes
 * and rewrites the file, while get reads it and returns one key. On disk the JSON is compressed,
 * encrypted with the given cypher, Base64-encoded and prefixed by its MD5 hex digest and "@". read
 * deletes files over 100 KB and any file whose decoding throws. Both public methods lock on the
 * class object.
 */
package com.meituan.android.common.dfingerprint.store

import android.os.Environment
import android.text.TextUtils
import android.util.Base64
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.dfingerprint.utils.ZipUtil
import com.meituan.android.common.dfingerprint.utils.log.DFPLog
import com.meituan.android.paladin.b
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * Files must be read with the same cypher that wrote them, since decode only reverses this
 * cypher's encrypt.
 */
class DfpFileStore(private val cypher: ICypher, private val fileName: String) {

    companion object {
        init {
            b.a("bb1ea684fe1f712edc3feda56eeb9f1c")
        }
    }

    /**
     * Built once and cached per instance.
     */
    private var mStorageRootPath: String? = null
    private fun getExternalStoragePath(): String {
        if (mStorageRootPath == null) {
            mStorageRootPath =
                (File(Environment.getExternalStorageDirectory().absolutePath, ".mtdfp").absolutePath).replace(
                        "//",
                        "/"
                )
        }
        // The directory is recreated on each call if it has been removed since.
        if (!File(mStorageRootPath).exists()) {
            File(mStorageRootPath).mkdirs()
        }
        return mStorageRootPath ?: (Environment.getExternalStorageDirectory().absolutePath + "/.mtdfp").replace("//", "/")
    }

    /**
     * 文件内容格式：md5(编码串)@编码串，编码串为压缩、加密后再Base64的数据
     */
    private fun encode(bytes: ByteArray): ByteArray? {
        return try {
            val compressBytes = ZipUtil.compress(bytes) ?: return null
            val encryptBytes = cypher.encrypt(compressBytes) ?: return null
            var encodeStr = Base64.encodeToString(encryptBytes, Base64.DEFAULT) ?: return null
            // Newlines are stripped before hashing so the MD5 covers exactly the text stored after
            // "@", which decode hashes again.
            encodeStr = encodeStr.replace("\n", "")
            val finishStr = StringUtils.md5(encodeStr) + "@" + encodeStr
            finishStr.replace("\n", "").toByteArray()
        } catch (e: Exception) {
            // Any failure yields null, which makes save return false.
            null
        }
    }

    private fun decode(byteArray: ByteArray): ByteArray? {
        try {
            val s = String(byteArray)
            if (!s.contains("@")) {
                throw RuntimeException()
            }
            // Base64 text never contains '@', so a well-formed file splits into exactly two parts.
            val arrays = s.split("@")
            if (arrays.size != 2) {
                throw RuntimeException()
            }

            val md5 = arrays[0]
            val encodeStr = arrays[1]
            // A hash that is not 32 hex digits, or that does not match the payload, marks the file
            // as corrupt.
            if (!StringUtils.isMatch(md5, "[0-9a-fA-F]{32}")) {
                throw RuntimeException()
            }

            if (StringUtils.md5(encodeStr) != md5) {
                throw RuntimeException()
            }

            val encryptBytes = Base64.decode(encodeStr, Base64.DEFAULT) ?: return null
            val compressBytes = cypher.decrypt(encryptBytes) ?: return null
            return ZipUtil.decompress(compressBytes)
        } catch (e: Exception) {
            // Rethrown so read deletes the file; a null from Base64 or decrypt instead returns
            // null and leaves the file in place.
            DFPLog.error(e)
            throw e
        }
    }

    /**
     * The fileName parameter shadows the field; set passes the field.
     */
    private fun save(fileName: String, byteArray: ByteArray?): Boolean {
        byteArray ?: return false
        val path = getExternalStoragePath()
        if (TextUtils.isEmpty(path)) {
            return false
        }
        if (TextUtils.isEmpty(fileName)) {
            return false
        }

        val file = File(path, fileName)
        if (!file.parentFile.exists()) {
            try {
                if (!file.parentFile.mkdirs()) {
                    return false
                }
            } catch (e: IOException) {
                return false
            }
        }
        if (!file.exists()) {
            try {
                file.createNewFile()
            } catch (e: IOException) {
                return false
            }
        }

        if (!file.canWrite()) {
            return false
        }

        var fos: FileOutputStream? = null
        try {
            // Encoding runs before the stream opens, so an encoding failure returns false without
            // truncating the existing file; append false then replaces the whole content.
            val encodeBytes = encode(byteArray) ?: return false
            fos = FileOutputStream(file, false)
            fos.write(encodeBytes)
            fos.flush()

        } catch (e: Exception) {
            return false
        } finally {
            closeQuietly(fos)
        }
        return true
    }

    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: IOException) {
            }
        }
    }

    private fun read(fileName: String): ByteArray? {
        val path = getExternalStoragePath()
        if (TextUtils.isEmpty(path)) {
            return null
        }
        val file = File(path, fileName)
        if (!file.exists()) {
            return null
        }
        if (!file.canRead()) {
            return null
        }

        // Files over 102400 bytes are deleted and treated as absent.
        if (file.length() > 1024 * 100) {
            file.delete()
            return null
        }

        var inputStream: FileInputStream? = null
        val outputStream = ByteArrayOutputStream()
        try {
            inputStream = FileInputStream(file)
            val array = ByteArray(1024)
            var len: Int
            while (true) {
                // A return of -1 at end of file ends the loop; each chunk of up to 1024 bytes is
                // appended in order.
                len = inputStream.read(array)
                if (len <= 0) {
                    break
                }
                outputStream.write(array, 0, len)
            }
            return decode(outputStream.toByteArray())
        } catch (e: Exception) {
            // Any read or decode exception removes the file, so the next set starts from an empty
            // object.
            file.delete()
            return null
        } finally {
            closeQuietly(inputStream)
            closeQuietly(outputStream)
        }
    }

    /**
     * The read-modify-write runs under the class lock, shared by every instance (callers make a new
     * one per call), so concurrent set calls cannot drop each other's keys.
     */
    fun set(key: String, value: String): Boolean = synchronized(DfpFileStore::class.java) {
        try {
            // With no file, or one read has just deleted, the map starts empty; a file holding
            // {"a":"1"} plus set("b","2") saves {"a":"1","b":"2"}.
            val bytes = read(fileName)
            val jsonElementForm: JsonElement = if (bytes != null) {
                JsonParser().parse(String(bytes, Charsets.UTF_8)) ?: return false
            } else {
                JsonObject()
            }
            // Stored JSON that is not an object throws here, and set returns false.
            val jsonObjectForm = jsonElementForm.asJsonObject ?: return false
            if (jsonObjectForm.has(key)) {
                jsonObjectForm.remove(key)
            }

            jsonObjectForm.addProperty(key, value)
            return save(fileName, jsonObjectForm.toString().toByteArray())
        } catch (e: Exception) {
            return false
        }
    }

    fun get(key: String): String? = synchronized(DfpFileStore::class.java) {
        try {
            val byteArray = read(fileName) ?: return null
            val jsonElementForm = JsonParser().parse(String(byteArray))
            val jsonObjectForm = jsonElementForm.asJsonObject ?: return null
            if (jsonObjectForm.has(key)) {
                val jsonElement = jsonObjectForm.get(key)
                // A value that is not a primitive, such as a nested object or JSON null, throws,
                // and get returns null.
                return jsonElement.asString
            }
            return null
        } catch (e: Exception) {
            return null
        }
    }

}
