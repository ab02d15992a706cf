/*
 * Caches JS files and their group name lists in DiskCache, under the groups "picasso" and
 * "picasso_group_new", and falls back to files bundled in assets. init must run first, because
 * readAsset and getVersionCode read the stored application context. buildPicassoQueryMap reports
 * which versions are held locally. buildFileMap saves the files from a response and fills the gaps
 * from the cache. getJsFile and getGroupNames trust a disk entry only under the rules described at
 * getJsFile; otherwise they copy the bundled data back to disk. Raw resource bytes go to a
 * separate GPCache bucket.
 */
package com.dianping.picassocache

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.dianping.archive.DPObject
import com.dianping.cache.DiskCache
import com.dianping.gryphon.GPCache
import com.dianping.gryphon.GPCacheBucket
import com.dianping.gryphon.GPCacheWrapper
import com.dianping.picassocache.model.JSFileBean
import com.dianping.picassocache.model.JSFileGroup
import com.dianping.picassocache.model.JSGroupNames
import com.dianping.util.FileUtils2
import com.meituan.android.paladin.PaladinResources
import java.io.IOException
import java.io.InputStream
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
object PicassoCache {
    init {
        PaladinResources.register("179bee768ec4df2ecc6cca2a0913491b")
    }

    /**
     * File name to bundled hash, loaded once from hashtojs.txt by getHashToJs.
     */
    private var hashToJs: MutableMap<String, String>? = null
    /**
     * Group name to its bundled member names, loaded once from groupindex.txt by getGroupIndex.
     */
    private var groupIndex: MutableMap<String, MutableSet<String>>? = null
    private var appContext: Context? = null
    /**
     * The value -1 means not read yet; getTimeRecord replaces it with the asset value, or 0.
     */
    private var timeRecord = -1L
    /**
     * Stays -1 while the package lookup fails, so getVersionCode retries on its next call.
     */
    private var cachedVersionCode: Int = -1

    fun init(context: Context) {
        DiskCache.init(context)
        // Keeps the application context, not the passed one, because this object holds it for the
        // whole process.
        appContext = context.applicationContext
        GPCacheWrapper.init(appContext)
    }

    /**
     * Builds the single entry "picasso". For example, group "g" with cached files a (hash h1) and
     * b (h2) gives "a:h1|b:h2;g". Names ["a","b"] with only a cached gives "a:h1|b:0". Empty
     * parameters give an empty map.
     */
    fun buildPicassoQueryMap(params: PicassoQuery): HashMap<String, String> {
        if (TextUtils.isEmpty(params.groupName) && TextUtils.isEmpty(params.fileName) && (params.fileNames == null || params.fileNames?.isEmpty() == true)) {
            Log.e("PicassoCache", "params error")
            return hashMapOf()
        }

        val sb = StringBuilder()

        if (!TextUtils.isEmpty(params.groupName)) {
            val names = getGroupNames(params.groupName)
            if (names != null && names.isNotEmpty()) {
                for (name in names) {
                    val jsFile = getJsFile(name)
                    sb.append(jsFile?.name).append(":").append(jsFile?.version).append("|")
                }
                // Removes the trailing "|". This runs only when names exist; with no names, sb is
                // empty and the result is just ";g".
                sb.deleteCharAt(sb.length - 1)
            }
            sb.append(";${params.groupName}")
        } else {
            // fileName takes priority. If both groupName and fileName are empty, the first check
            // has already made sure fileNames is non-empty, so the loop runs and deleteCharAt at
            // the end is safe.
            val fileNamesArr = if (!TextUtils.isEmpty(params.fileName)) arrayOf(params.fileName!!) else params.fileNames!!

            for (fileName in fileNamesArr) {
                sb.append(fileName).append(":")
                val jsFile = getJsFile(fileName)
                if (jsFile != null) {
                    sb.append(jsFile.version)
                } else {
                    sb.append("0")
                }
                sb.append("|")
            }
            sb.deleteCharAt(sb.length - 1)
        }

        return hashMapOf("picasso" to sb.toString())
    }

    /**
     * @param noGroupName       为true时不读取缓存中组内的文件名
     */
    fun buildFileMap(
            params: PicassoQuery,
            responseFiles: Array<JsFileSpec>?,
            noGroupName: Boolean
    ): HashMap<String, String> {
        if (TextUtils.isEmpty(params.groupName) && TextUtils.isEmpty(params.fileName) && (params.fileNames == null || params.fileNames?.isEmpty() == true)) {
            Log.e("PicassoCache", "params error")
            return hashMapOf()
        }
        // Returns file name to JS content. It saves new content from responseFiles and uses cached
        // entries for everything else.
        val map = hashMapOf<String, String>()

        // nameList becomes the group's saved member list. requestNameList holds the requested
        // names, without duplicates, that the response has not yet covered.
        val nameList = ArrayList<String>()
        val requestNameList = mutableListOf<String>()

        if (!TextUtils.isEmpty(params.groupName)) {
            // With noGroupName set, the saved group list holds only the names in this response.
            if (!noGroupName) {
                val groups = getGroupNames(params.groupName)
                if (groups != null && groups.isNotEmpty()) {
                    nameList.addAll(groups)
                }
            }
        } else if (!TextUtils.isEmpty(params.fileName)) {
            requestNameList.add(params.fileName!!)
        } else {
            params.fileNames?.let {
                for (file in it) {
                    if (!requestNameList.contains(file)) {
                        requestNameList.add(file)
                    }
                }
            }
        }

        if (responseFiles != null) {
            for (jsFile in responseFiles) {
                if (jsFile.name == null) continue
                val name = jsFile.name!!
                // In file mode, response files that were not requested are skipped. In group mode,
                // every named file is accepted.
                if (TextUtils.isEmpty(name) || (TextUtils.isEmpty(params.groupName) && !requestNameList.contains(name))) continue

                val hashcode = jsFile.hashcode
                val content = joinNames(jsFile.content, jsFile.parts)

                // Non-empty content is stored with its hash and returned. Empty content falls back
                // to the cached entry, if one exists. Either way the name counts as answered.
                if (!TextUtils.isEmpty(content)) {
                    val jsCacheFile = PicassoCacheEntry()
                    jsCacheFile.name = name
                    jsCacheFile.version = hashcode
                    jsCacheFile.path = content
                    saveJsFile(jsCacheFile)
                    map[name] = content
                } else {
                    val jsFile = getJsFile(name)
                    if (jsFile != null) {
                        map[name] = jsFile.path
                    }
                }

                if (!nameList.contains(name)) {
                    nameList.add(name)
                }
                requestNameList.remove(name)
            }

            // Saves previous members plus the response names. saveGroupNames ignores an empty
            // list.
            if (!TextUtils.isEmpty(params.groupName)) {
                saveGroupNames(params.groupName, nameList.toTypedArray())
            }
        } else if (!TextUtils.isEmpty(params.groupName)) {
            val groups = getGroupNames(params.groupName)
            groups?.let {
                for (name in groups) {
                    val jsFile = getJsFile(name)
                    if (jsFile != null) {
                        map[jsFile.name] = jsFile.path
                    }
                }
            }
        }

        // Requested names missing from the response are served from the cache. Names with no cache
        // entry are left out of the map.
        for (name in requestNameList) {
            val jsFile = getJsFile(name)
            if (jsFile != null) {
                map[jsFile.name] = jsFile.path
            }
        }


        return map
    }

    /**
     * A disk entry is used when it was written by this app version after the bundled time record,
     * or when hashtojs has no such name, or when its hash equals the bundled hash. Example: a disk
     * hash h1 from an older version, against bundled h2, is rejected and the asset copy is
     * returned.
     */
    fun getJsFile(name: String?): PicassoCacheEntry? {
        name?.let {

            val jsFileBean = readJsFileBean(it)
            if (jsFileBean != null && (jsFileBean.appVersion == getVersionCode() && jsFileBean.time > getTimeRecord()
                            || !getHashToJs().containsKey(name)
                            || TextUtils.equals(jsFileBean.hashcode, getHashToJs()[name]))) {
                val jsFile = PicassoCacheEntry()
                jsFile.name = jsFileBean.name
                jsFile.version = jsFileBean.hashcode
                jsFile.path = jsFileBean.content
                // 这里的md5记录jsUpdateVersion
                jsFile.md5 = jsFileBean.jsUpdateVersion
                // valid carries the bean's preload flag.
                jsFile.valid = jsFileBean.isPreLoadCache
                return jsFile
            }
            // Gives null when the name is missing from hashtojs or the asset cannot be read.
            val assetsBean = loadFileBeanFromAssets(name)
            if (assetsBean != null) {
                val jsFile = PicassoCacheEntry()
                jsFile.name = assetsBean.name
                jsFile.version = assetsBean.hashcode
                jsFile.path = assetsBean.content
                // 这里的md5记录jsUpdateVersion
                jsFile.md5 = assetsBean.jsUpdateVersion
                jsFile.valid = assetsBean.isPreLoadCache
                // Writing back stamps the current time and version, so later calls accept the disk
                // entry through the first rule.
                saveJsFile(jsFile)
                return jsFile
            }
        }
        return null
    }


    /**
     * Reads the leading lines that start with "//" and splits each on ":" into outTum. It returns
     * the rest of the text. Example: "//a:1\n//b:2\ncode" fills {a=1, b=2} and returns "code". A
     * line without exactly two non-trailing-empty pieces is only logged.
     */
    fun parseHeaderComments(jsContent: String, outTum: MutableMap<String, String>?): String {
        var lastLineStart = 0
        var lastLineEnd = jsContent.indexOf('\n')
        // Stops at an empty line or when no newline follows. A last header line that has no
        // newline is returned as text, not parsed.
        while (lastLineEnd > lastLineStart) {
            val line = jsContent.substring(lastLineStart, lastLineEnd)
            if (!line.startsWith("//")) {
                break
            }
            if (outTum != null) {
                val keyValue = line.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (keyValue.size == 2) {
                    // Every "//" is removed from the key; the value keeps any leading space.
                    outTum[keyValue[0].replace("//", "")] = keyValue[1]
                } else {
                    Log.e("PicassoCache", "解析行错误:$line")
                }
            }
            lastLineStart = lastLineEnd + 1
            lastLineEnd = jsContent.indexOf('\n', lastLineStart)
        }
        return jsContent.substring(lastLineStart)
    }

    fun saveJsFile(jsFile: PicassoCacheEntry?) {
        // Entries without a name, version or path are not stored.
        if (jsFile == null || TextUtils.isEmpty(jsFile.name)
                || TextUtils.isEmpty(jsFile.version)
                || TextUtils.isEmpty(jsFile.path)) {
            return
        }
        val name = jsFile.name

        // Stored as a one-element group under the file name, with the current time and app
        // version, which getJsFile checks later.
        val list: ArrayList<JSFileBean> = arrayListOf(JSFileBean(name, jsFile.version,
                System.currentTimeMillis(), jsFile.path,
                getVersionCode(),
                jsFile.md5, jsFile.valid))

        val group = JSFileGroup(name, list)

        DiskCache.getInstance().put(jsFile.name, "picasso", group.toDPObject(), 31539600000L)
    }

    /**
     * Removes the entry only when its current version equals version. getJsFile may first write
     * the asset copy, which is then compared.
     */
    fun deleteJsFileIfMatch(key: String?, version: String?) {
        if (TextUtils.isEmpty(key)) {
            return
        }

        if (TextUtils.isEmpty(version)) {
            return
        }

        val jsFileBean = getJsFile(key)

        if (jsFileBean != null && TextUtils.equals(version, jsFileBean.version)) {
            DiskCache.getInstance().removeFile(jsFileBean.name, "picasso", 31539600000L)
        }
    }

    /**
     * Same trust rules as getJsFile. Here the saved names must equal the index set element by
     * element, in the set's insertion order.
     */
    fun getGroupNames(key: String?): Array<String>? {
        key?.let {
            val groupNamesBean = readGroupNamesBean(it)
            if (groupNamesBean != null) {
                if (groupNamesBean.appVersion == getVersionCode() && groupNamesBean.time > getTimeRecord()) {
                    return groupNamesBean.names
                }
                if (!getGroupIndex().containsKey(key)) {
                    return groupNamesBean.names
                }
                val indexSet = getGroupIndex()[key] ?: setOf()
                if (groupNamesBean.names.contentEquals(indexSet.toTypedArray())) {
                    return groupNamesBean.names
                }
            }
            val assetsBean = loadGroupNamesFromIndex(key)
            if (assetsBean != null) {
                // The bundled list is written back so later reads find it on disk.
                saveGroupNames(key, assetsBean.names)
                return assetsBean.names
            }
        }
        return null
    }

    fun saveGroupNames(key: String?, value: Array<String>?) {
        // A group is never saved with an empty list.
        if (TextUtils.isEmpty(key) || value == null || value.isEmpty()) {
            return
        }
        DiskCache.getInstance().put(key, "picasso_group_new", JSGroupNames(value, System.currentTimeMillis(), getVersionCode()).toDPObject(), 31539600000L)
    }

    /**
     * Uses the same lifetime argument as every other DiskCache call here.
     */
    fun removeGroup(groupName: String) {
        DiskCache.getInstance().removeFile(groupName, "picasso_group_new", 31539600000L)
    }

    fun getHashToJs(): MutableMap<String, String> {
        if (hashToJs == null) {
            // Assigned before parsing, so a missing asset leaves a lasting empty map.
            hashToJs = mutableMapOf()
            val jsonObject = readAsset("hashtojs.txt")?.let { JSONObject(it) }
            jsonObject?.let {
                for (key in it.keys()) {
                    hashToJs!![key] = it.optString(key)
                }
            }
        }
        return hashToJs!!
    }

    fun getGroupIndex(): MutableMap<String, MutableSet<String>> {
        if (groupIndex == null) {
            groupIndex = mutableMapOf()
            val jsonObject = readAsset("groupindex.txt")?.let { JSONObject(it) }
            jsonObject?.let {
                for (key in jsonObject.keys()) {
                    val jsonArray = jsonObject.optJSONArray(key)
                    val list = mutableSetOf<String>()
                    var i = 0
                    while (i < jsonArray.length()) {
                        list.add(jsonArray.optString(i))
                        i++
                    }
                    groupIndex!![key] = list
                }
            }
        }
        return groupIndex!!
    }

    private fun getTimeRecord(): Long {
        // A missing or non-numeric time_record.txt gives 0, so any saved entry with a positive
        // time counts as newer.
        if (timeRecord < 0) {
            val timestamp = readAsset("time_record.txt")
            timeRecord = (if (TextUtils.isEmpty(timestamp)) 0 else {
                try {
                    timestamp!!.toLong()
                } catch (e: NumberFormatException) {
                    0
                }
            })
        }
        return timeRecord
    }

    private fun getVersionCode(): Int {
        try {
            if (cachedVersionCode == -1) {
                // Lookup failures print the exception and leave -1 in place.
                cachedVersionCode = appContext?.packageManager?.getPackageInfo(appContext?.packageName.orEmpty(), 0)?.versionCode
                        ?: -1
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return cachedVersionCode
    }

    private fun readJsFileBean(name: String): JSFileBean? {
        val dpObject = DiskCache.getInstance().getParcelable(name, "picasso", 31539600000L, DPObject.CREATOR)
        // Entries without a name are ignored, and only the first bean of the stored group is used.
        if (dpObject != null && dpObject.isValid() && !TextUtils.isEmpty(dpObject.getString("name"))) {
            val file = JSFileGroup(dpObject)
            if (file.jsFiles.isNotEmpty()) {
                return file.jsFiles[0]
            }
        }
        return null
    }

    private fun loadFileBeanFromAssets(name: String): JSFileBean? {
        val hashcode = getHashToJs()[name]
        if (hashcode != null) {
            val assets = readAsset(name)
            if (assets != null) {
                return JSFileBean(name, hashcode, getTimeRecord(), assets, getVersionCode())
            }
        }
        return null
    }

    private fun readGroupNamesBean(groupName: String): JSGroupNames? {
        val group = DiskCache.getInstance().getParcelable(groupName, "picasso_group_new", 31539600000L, DPObject.CREATOR)
        return if (group != null) {
            JSGroupNames(group)
        } else null
    }

    /**
     * Gives null for groups that are not in the bundled index.
     */
    private fun loadGroupNamesFromIndex(groupName: String): JSGroupNames? {
        val names = getGroupIndex()[groupName]
        return if (names != null) {
            JSGroupNames(names.toTypedArray(), getTimeRecord(), getVersionCode())
        } else null
    }

    /**
     * The name is passed through PaladinResources.resolve. The bytes that available() reports are
     * read in one call and decoded as UTF-8. Without a context, or on any exception, the result is
     * null.
     */
    fun readAsset(fileName: String): String? {
        var inputStream: InputStream? = null
        try {
            return appContext?.assets?.open(PaladinResources.resolve(fileName))?.let {
                inputStream = it
                val length = it.available()
                val buffer = ByteArray(length)
                it.read(buffer)
                String(buffer, charset("UTF-8"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun clearCache() {
        // Clears only the two DiskCache groups. Bytes in the GPCache bucket stay.
        DiskCache.getInstance().clearGroup("picasso")
        DiskCache.getInstance().clearGroup("picasso_group_new")
    }

    fun getPicassoNames(): ArrayList<String> = listCacheNames("picasso", "name")

    fun getGroupNamesList(): ArrayList<String> = listCacheNames("picasso_group_new", "names")

    /**
     * Reads every cached file in the group and collects its string field; files where that field
     * is null are skipped.
     */
    private fun listCacheNames(cacheName: String, field: String): ArrayList<String> {
        val names = ArrayList<String>()
        val files = DiskCache.getInstance().listFiles(cacheName, 31539600000L)
        if (files != null) {
            for (file in files) {
                FileUtils2.readParcelable(file, DPObject.CREATOR).getString(field)?.let { names.add(it) }
            }
        }
        return names
    }

    /**
     * 拼接内容信息
     */
    fun joinNames(content: String?, parts: Array<String>?): String {
        // Whole content wins over parts. Parts are joined with no separator, so ["ab","cd"] gives
        // "abcd".
        if (!TextUtils.isEmpty(content)) {
            return content!!
        }
        if (parts.isNullOrEmpty()) {
            return ""
        }

        return parts.joinToString("")
    }

    fun saveBytes(url: String?, resource: ByteArray?) {
        // A null or empty url, or null bytes, are ignored. Otherwise the bytes are stored under
        // the url in the JS_RESOURCE bucket.
        if (url == null
                || url == ""
                || resource == null) {
            return
        }

        getCacheWrapper().setDataForKey(resource, url)
    }

    fun containsResource(url: String?): Boolean {
        // An empty url never counts as present.
        return if (url == null || url == "") {
            false
        } else getCacheWrapper().existsWithKey(url)
    }

    private fun getCacheWrapper(): GPCache {
        return GPCacheWrapper.getInstance(GPCacheBucket.JS_RESOURCE)
    }


}
