/*
 * An interface whose default methods carry out the shared device-fingerprint flow. They build on
 * members that each implementation supplies: context, cypher, info provider, callbacks,
 * interceptor, environment checker and version. getDfpInfo merges collected device data, provider
 * fields, additional info and the locally stored id into one JSON string. encode compresses,
 * encrypts and Base64-encodes bytes into a single line, returning "unknown" on failure. postData
 * wraps a string and the version into a request body and sends it through a reporter that uses
 * this object to parse the reply. asyncDfpData runs the blocking dfpData on an executor and
 * reports through dataCallBack.
 */
package com.meituan.android.common.dfingerprint.interfaces

import android.content.Context
import android.util.Base64
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.meituan.android.common.dfingerprint.DFPDataCallBack
import com.meituan.android.common.dfingerprint.DFPIdCallBack
import com.meituan.android.common.dfingerprint.DFPInfoProvider
import com.meituan.android.common.dfingerprint.DFPTask
import com.meituan.android.common.dfingerprint.bean.ReqeustBody
import com.meituan.android.common.dfingerprint.collection.utils.StringUtils
import com.meituan.android.common.dfingerprint.impl.DFPReporter
import com.meituan.android.common.dfingerprint.impl.DfpInfoCollector
import com.meituan.android.common.utils.mtguard.network.MTGContentType
import com.meituan.android.common.utils.mtguard.network.IResponseParser
import com.meituan.android.common.dfingerprint.store.DfpSharedPref
import com.meituan.android.common.dfingerprint.store.SyncStoreManager
import com.meituan.android.common.dfingerprint.utils.ZipUtil
import okhttp3.Interceptor
import java.util.Arrays

interface IDFPManager : IDFPBase, IResponseParser {

    /**
     * 获取context
     * @return context
     */
    fun getContext(): Context

    /**
     * 获取适用于dfp的cypher
     * @return cypher
     */
    val cypher: ICypher

    /**
     * 获取设备相关信息提供者
     * @return provider
     */
    val infoProvider: DFPInfoProvider

    /**
     * 同步获取dfp数据的接口，线程阻塞，不建议在主线程调用
     * @return DFPData Json
     */
    fun dfpData(): String

    /**
     * 获取DFP数据生成后的回调
     * @return dataCallBack
     */
    val dataCallBack: DFPDataCallBack?

    /**
     * 异步获取dfp数据的接口，异步接口，获取DataCallBack回调
     * @return true：获取DataCallBack后才会处理dfp请求；false：获取的DataCallBack为空，请求直接返回
     */
    fun asyncDfpData(): Boolean {
        // Returns true as soon as the task is queued, before dfpData runs; the callback is read
        // once here, so a later change to dataCallBack does not affect this request.
        dataCallBack?.let { dataCallBack ->
            DFPTask.obtainExecutor().execute {
                val dfpData = dfpData()
                // Only the literal "unknown", the same text encode returns on failure, maps to
                // onFailed with code -1; any other string, empty included, goes to onSuccess.
                if (dfpData == "unknown") {
                    dataCallBack.onFailed(-1, "internal error")
                } else {
                    dataCallBack.onSuccess(dfpData)
                }
            }
            return true
        }
        return false
    }

    /**
     * 同步获取dfp id的接口，阻塞线程，不建议在主线程调用
     * @return true：生成成功；false：生成失败
     */
    fun dfpID(): Boolean

    /**
     * 获取当前DFP版本
     * @return mtgVersion DFP版本号
     */
    val mtgVersion: String

    /**
     * 获取dfp id对应的过期时间
     * @return expireTime 过期时间
     */
    fun getExpireTime(): Long

    val idCallBack: DFPIdCallBack

    /**
     * 收集设备信息并合并业务方提供的信息，失败时返回空字符串
     * @return Json字符串
     */
    fun getDfpInfo(checkEnv: Boolean = false): String {
        try {
            val expandMap = getAdditionalInfo()
            val infoProvider = this.infoProvider
            val collectedInfo = collectDeviceInfo(checkEnv)
            // Collected text that is empty or not a JSON object makes asJsonObject throw, and the
            // catch turns that into an empty return.
            val jsonElementForm = JsonParser().parse(collectedInfo)
            val jsonObject = jsonElementForm.asJsonObject
            jsonObject.addProperty("dtk_token", StringUtils.returnEmptyIfNull(infoProvider.getPushToken()))
            jsonObject.addProperty("business", StringUtils.returnEmptyIfNull(infoProvider.business()))
            jsonObject.addProperty("dpid", StringUtils.returnEmptyIfNull(infoProvider.dpid()))
            jsonObject.addProperty("magic", StringUtils.returnEmptyIfNull(infoProvider.getMagicNumber()))
            jsonObject.addProperty("ch", StringUtils.returnEmptyIfNull(infoProvider.getChannel()))
            jsonObject.addProperty("df_uuid", StringUtils.returnEmptyIfNull(infoProvider.getUUID()))
            jsonObject.addProperty("source", StringUtils.returnEmptyIfNull(infoProvider.source()))
            jsonObject.addProperty("optional", StringUtils.returnEmptyIfNull(infoProvider.optional()))
            // These keys are added after the fixed fields, and Gson's addProperty replaces an
            // existing member, so an additional entry named "ch" overrides the provider's channel.
            expandMap?.keys?.forEach { key ->
                jsonObject.addProperty(key, StringUtils.returnEmptyIfNull(expandMap[key]))
            }

            // The local id is added last and only when the shared-preference store is available,
            // so it overrides any "localdfpid" entry from additional info.
            DfpSharedPref.getInstance(this)?.let {
                jsonObject.addProperty("localdfpid", StringUtils.returnEmptyIfNull(it.getDfp()))
            }
            return jsonObject.toString()
        } catch (e: Exception) {
            return ""
        }
    }

    private fun collectDeviceInfo(checkEnv: Boolean = false): String {
        // A null result from the collector becomes "", which getDfpInfo then rejects as not being
        // a JSON object.
        return DfpInfoCollector(this).collect(envChecker, checkEnv) ?: ""
    }

    /**
     * @return 额外的DFP信息，会合并到getDfpInfo的结果中
     */
    fun getAdditionalInfo(): Map<String, String>?

    /**
     * 额外环境信息接口
     */
    val envChecker: IAdditionalEnvCheck

    val interceptor: Interceptor

    override fun postData(data: String): Boolean {
        val interceptor = this.interceptor
        getContext()
        idCallBack
        val mtgVersion = this.mtgVersion
        // This object is the reporter's response parser, so the implementation's IResponseParser
        // methods handle the server reply.
        val reporter = DFPReporter.Builder()
                .addInterceptor(interceptor)
                .addResponseParser(this)
                .build()

        try {
            val bodyObj = ReqeustBody(data, mtgVersion)
            val gson = GsonBuilder().disableHtmlEscaping().create()
            if (gson != null) {
                return reporter.report(gson.toJson(bodyObj), MTGContentType.application_json)
            }
        } catch (e: Exception) {
            // 序列化或上报异常时视为失败
        }
        return false
    }

    fun getIdStore(): SyncStoreManager?

    override fun encode(data: ByteArray): String {
        val compressData = ZipUtil.compress(data)
        // A null or empty result, or one equal to the input, counts as failure and yields
        // "unknown" instead of passing uncompressed data on.
        if (compressData == null || Arrays.equals(compressData, data) || compressData.isEmpty()) {
            return "unknown"
        }

        val encryptData = cypher.encrypt(compressData) ?: return "unknown"
        // Base64.DEFAULT breaks lines every 76 characters; 100 encrypted bytes give 136 characters
        // on two lines, and removing "\n" leaves one 136-character string.
        return StringUtils.returnEmptyIfNull(Base64.encodeToString(encryptData, Base64.DEFAULT)).replace("\n", "")
    }
}
