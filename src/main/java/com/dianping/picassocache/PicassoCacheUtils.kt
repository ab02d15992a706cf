/*
 * Stores and reads JS file entries in DPCache under two categories. "picasso" holds one
 * JSFileGroup per name, and "picasso_group_new" holds a list of names per group. Each value is
 * written through the nested classes' toDPObject and rebuilt through their DPObject constructors,
 * so the field keys used on both sides must stay identical. putSingleJS reads the stored group,
 * replaces its contents with the new file and writes it back. Readers then return either the entry
 * whose hashcode matches or the last entry. The text of an entry may sit in one string or be split
 * across contentList, and stringFor64 rebuilds it either way.
 */
package com.dianping.picassocache

import android.content.Context
import android.text.TextUtils
import com.dianping.archive.DPObject
import com.dianping.cache.DPCache
import com.meituan.android.paladin.b
import java.io.IOException

@Deprecated("")
object PicassoCacheUtils {

    init {
        b.a("ea836daed9a407163fa533bdf460c7b7")
    }

    fun getJSListByGroup(groupName: String): Array<String>? {
        // The same long value is passed to every DPCache get and put in this object.
        val obj = DPCache.getInstance().getParcelable(groupName, "picasso_group_new", 31539600000L, DPObject.CREATOR)
        // Returns null when nothing is cached for groupName; names itself can still be null if the
        // stored object has no "groupName" array.
        return if (obj != null) JSGroupNames(obj).names else null
    }

    fun putJSListByGroup(groupName: String, file: JSGroupNames) {
        DPCache.getInstance().put(groupName, "picasso_group_new", file.toDPObject(), 31539600000L)
    }

    /**
     * Copies into a fresh list, so the result is never null: it is empty when nothing is cached,
     * and changing it does not touch the cache.
     */
    fun getJSList(name: String): List<JSFileBean> {
        val jsFiles = ArrayList<JSFileBean>()
        val jsFileGroup = this.getFromCache(name)
        if (jsFileGroup != null) {
            jsFiles.addAll(jsFileGroup.jsFiles)
        }
        return jsFiles
    }

    fun putSingleJS(name: String, file: JSFileBean) {
        var jsFileGroupObj = getFromCache(name)
        if (jsFileGroupObj == null) {
            jsFileGroupObj = JSFileGroup(name)
        }
        // addJSFile clears the group first, so after this call the name holds only this file and
        // earlier entries are dropped.
        jsFileGroupObj.addJSFile(file)
        putToCache(name, jsFileGroupObj)
    }

    /**
     * With first=false a non-empty hashcode is required and only an exact match is returned. With
     * first=true a match still wins, and otherwise the last entry is returned. For example,
     * first=true with hashcode "" returns the last entry's text, while first=false with hashcode
     * "x" and no match returns null.
     */
    fun getSingleJS(name: String?, hashcode: String?, first: Boolean): String? {
        if (TextUtils.isEmpty(name)) return null
        if (!first && TextUtils.isEmpty(hashcode)) return null
        // name was checked to be non-empty above.
        val jsFileGroupObj = getFromCache(name!!)
        if (jsFileGroupObj != null) {
            val jsFileBeans = jsFileGroupObj.jsFiles
            if (!TextUtils.isEmpty(hashcode)) {
                for (jsFileBean in jsFileBeans) {
                    if (TextUtils.equals(hashcode, jsFileBean.hashcode)) {
                        return stringFor64(jsFileBean.content, jsFileBean.contentList)
                    }
                }
            }

            if (first) {
                if (jsFileBeans.size > 0) {
                    // Falls back to the last entry; because putSingleJS keeps only one file, this
                    // is the most recently written one.
                    return stringFor64(jsFileBeans[jsFileBeans.size - 1].content, jsFileBeans[jsFileBeans.size - 1].contentList)
                }
            }

        }

        return null
    }

    /**
     * Exact hashcode match only, with no fallback; returns the bean rather than its text.
     */
    fun getSingleJsFileBean(name: String, hashcode: String): JSFileBean? {
        val jsFileGroupObj = getFromCache(name)
        if (jsFileGroupObj != null) {
            val jsFileBeans = jsFileGroupObj.jsFiles
            for (jsFileBean in jsFileBeans) {
                if (TextUtils.equals(hashcode, jsFileBean.hashcode)) {
                    return jsFileBean
                }
            }
        }

        return null
    }

    fun getLastJS(name: String): JSFileBean? {
        val jsFileGroupObj = getFromCache(name)
        if (jsFileGroupObj != null) {
            val jsFileBeans = jsFileGroupObj.jsFiles
            if (jsFileBeans.isNotEmpty()) {
                return jsFileBeans.last()
            }
        }
        return null
    }

    /**
     * 获取picassoJs文本内容
     */
    fun getFromAssets(context: Context, fileName: String): String {
        // If opening the asset fails, the stack trace is printed and "" is returned.
        val `in` = try {
            val res = context.resources
            val assetManager = res.assets
            assetManager.open(b.b(fileName))
        } catch (e: Exception) {
            e.printStackTrace()
            return ""
        }

        var result = ""
        try {
            // Reads as many bytes as available() reports into one buffer and decodes them as
            // UTF-8; on any error result stays "".
            val buffer = ByteArray(`in`!!.available())
            `in`.read(buffer)
            result = String(buffer, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The stream is closed whether reading succeeded or not.
            try {
                `in`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return result
    }

    private fun getFromCache(name: String): JSFileGroup? {
        var cache: JSFileGroup? = null
        val obj = DPCache.getInstance().getParcelable(name, "picasso", 31539600000L, DPObject.CREATOR)
        // A stored object without a non-empty "name" is treated as absent, so putSingleJS then
        // starts a new group.
        if (obj != null && !TextUtils.isEmpty(obj.getString("name"))) {
            cache = JSFileGroup(obj)
        }
        return cache
    }

    private fun putToCache(name: String, jsFileGroup: JSFileGroup) {
        // Overwrites whatever group was stored under name.
        DPCache.getInstance().put(name, "picasso", jsFileGroup.toDPObject(), 31539600000L)
    }

    fun clearCache() {
        // Both categories are cleared, so the group-name lists and the file groups are emptied
        // together.
        DPCache.getInstance().clearByCategory("picasso", true, true)
        DPCache.getInstance().clearByCategory("picasso_group_new", true, true)
    }

    /**
     * Non-empty content wins. Otherwise the contentList parts are joined in order, so content null
     * with ["ab","cd"] gives "abcd". If both are empty, the result is "".
     */
    fun stringFor64(content: String?, contentList: Array<String>?): String {
        if (!TextUtils.isEmpty(content)) return content!!
        if (contentList != null && contentList.isNotEmpty()) {
            val sb = StringBuilder()
            for (i in contentList.indices) {
                sb.append(contentList[i])
            }
            return sb.toString()
        }
        return ""
    }

    class JSFileGroup {
        var name: String? = null
        var jsFiles = ArrayList<JSFileBean>()

        constructor(obj: DPObject) {
            name = obj.getString("name")
            jsFiles = ArrayList()
            // A missing "jsFiles" array leaves the group with an empty list.
            val filesObj = obj.getArray("jsFiles") ?: return
            if (filesObj.isNotEmpty()) {
                for (jsFileObj in filesObj) {
                    jsFiles.add(JSFileBean(jsFileObj))
                }
            }
        }

        constructor(name: String, jsFiles: ArrayList<JSFileBean>) {
            this.name = name
            this.jsFiles = jsFiles
        }

        constructor(name: String) {
            this.name = name
            jsFiles = ArrayList()
        }

        fun addJSFile(jsFileBean: JSFileBean) {
            // Replaces rather than appends, so a group never holds more than the file just added.
            jsFiles.clear()
            jsFiles.add(jsFileBean)
        }

        fun toDPObject(): DPObject {
            val objs = ArrayList<DPObject>()
            for (jsFile in jsFiles) {
                objs.add(jsFile.toDPObject())
            }
            // The keys "name" and "jsFiles" must match those read by the DPObject constructor.
            return DPObject().edit()
                    .putString("name", name)
                    .putArray("jsFiles", objs.toTypedArray())
                    .generate()
        }
    }

    class JSFileBean {
        var name: String? = null
        var time: Long = 0
        var content: String? = null
        var contentList: Array<String>? = null
        var hashcode: String? = null

        constructor(name: String, hashcode: String, time: Long, content: String?, contentList: Array<String>?) {
            this.name = name
            this.time = time
            this.content = content
            // contentList is kept only when it has entries; an empty array leaves the field null,
            // so stringFor64 falls back to content.
            if (contentList == null || contentList.isEmpty()) {
                this.content = content
            } else {
                this.contentList = contentList
            }
            this.hashcode = hashcode
        }

        constructor(obj: DPObject) {
            name = obj.getString("name")
            time = obj.getLong("time")
            // Keys match those written by toDPObject below.
            content = obj.getString("content")
            contentList = obj.getStringArray("contentList")
            hashcode = obj.getString("hashcode")

        }

        fun toDPObject(): DPObject {
            return DPObject().edit()
                    .putString("name", name)
                    .putLong("time", time)
                    .putString("hashcode", hashcode)
                    .putString("content", content)
                    .putStringArray("contentList", contentList)
                    .generate()
        }
    }

    class JSGroupNames {
        /**
         * Read from and written to the "groupName" key.
         */
        var names: Array<String>? = null

        constructor(obj: DPObject) {
            names = obj.getStringArray("groupName")
        }

        constructor(names: Array<String>) {
            this.names = names
        }

        fun toDPObject(): DPObject {
            return DPObject().edit()
                    .putStringArray("groupName", names)
                    .generate()
        }
    }
}
