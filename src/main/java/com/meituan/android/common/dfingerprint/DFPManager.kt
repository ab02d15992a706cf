/*
 * Obtains a device fingerprint id by collecting device info, encrypting it and posting it, or
 * reuses an unexpired id kept in a SyncStoreManager that has an sdcard handler and a
 * SharedPreferences handler. fetchDfpId runs on an executor from DFPTask and chooses between the
 * stored id and postData. onResponse and onError handle the HTTP reply or the I/O failure. A valid
 * id is force-written to the store and reported through DFPIdCallBack, and each failure is
 * reported with its own code. dfpData returns a separate encoded payload built from
 * getDfpInfo(false).
 */
package com.meituan.android.common.dfingerprint

import android.content.Context
import android.text.TextUtils
import android.util.Base64
import com.google.gson.Gson
import com.meituan.android.common.dfingerprint.bean.DFPResponse
import com.meituan.android.common.dfingerprint.interfaces.IAdditionalEnvCheck
import com.meituan.android.common.dfingerprint.interfaces.ICypher
import com.meituan.android.common.dfingerprint.interfaces.IDFPManager
import com.meituan.android.common.dfingerprint.store.DfpSharedPref
import com.meituan.android.common.dfingerprint.store.SyncStoreManager
import com.meituan.android.paladin.PaladinResources
import java.io.IOException
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Response

public class DFPManager(
  private val context: Context,
  private val provider: DFPInfoProvider,
  override val envChecker: IAdditionalEnvCheck,
  override val interceptor: Interceptor,
  override val mtgVersion: String,
  override val cypher: ICypher,
  private val idCallback: DFPIdCallBack,
  override val dataCallBack: DFPDataCallBack? = null,
  additionalDfpInfo: Map<String, String>? = null
) : IDFPManager {
  /**
   * Assigned in init, so it is set before any method can read it.
   */
  private var idStore: SyncStoreManager
  /**
   * Public and reassignable. getAdditionalInfo returns its current value, not the constructor
   * argument.
   */
  var additionalDfpInfo: Map<String, String>? = null

  override val infoProvider: DFPInfoProvider
    get() = provider

  override val idCallBack: DFPIdCallBack
    get() = idCallback

  override fun getIdStore(): SyncStoreManager? {
    return idStore
  }

  override fun getAdditionalInfo(): Map<String, String>? {
    return this.additionalDfpInfo
  }

  /**
   * Hands out the application context, not the context given to the constructor.
   */
  override fun getContext(): Context {
    val context = this.context.applicationContext
    return context
  }

  /**
   * Returns -1 when no store exists, and fetchDfpId treats a negative value as unusable.
   */
  override fun getExpireTime(): Long {
    var value = -1L
    val idStore = getIdStore()
    if (idStore != null) {
      value = idStore.getExpTime()
    }
    return value
  }

  /**
   * True once the stored expiry has passed. For example, an expiry of 1000 with a current time of
   * 2000 gives true. No expiry at all gives false.
   */
  fun isOutDate(): Boolean {
    var value = false
    val idStore = getIdStore()
    if (idStore != null) {
      val time = idStore.getExpTime()
      if (time != null) {
        value = time <= System.currentTimeMillis()
      }
    }
    return value
  }

  /**
   * Line breaks are stripped because Base64.DEFAULT wraps its output every 76 characters. A null
   * result from the cypher is replaced by the encoded bytes of "encrypt error".
   */
  private fun encDfpDataForId(): String {
    val data = getDfpInfo(true)
    val cypher = this.cypher
      val charStr = Charsets.UTF_8
      val byteArr = data.toByteArray(charStr)
    val byteRes = cypher.encrypt(byteArr) ?: "encrypt error".toByteArray(Charsets.UTF_8)
    val encryptRes = Base64.encodeToString(byteRes, Base64.DEFAULT)
    return encryptRes.replace("\n", "")
  }

  private fun encDfpDataForFingerPrint(): String {
      val data = getDfpInfo(false)
    val charStr = Charsets.UTF_8
    val byteArr = data.toByteArray(charStr)
    val encryptRes = encode(byteArr)
    return encryptRes
  }

  /**
   * Returns true only when a task was queued. The id itself arrives later through idCallBack.
   */
  fun fetchDfpId(forcePost: Boolean): Boolean {
    var ret = false
    val executor = DFPTask.obtainExecutor()
    if (executor != null) {
      ret = true
      val dfpResult = idCallBack
      executor.execute(Runnable {
        if (this.isOutDate() || forcePost) {
          val result = this.encDfpDataForId()
          this.postData(result)
        } else {
          val preExpTime = this.getExpireTime()
          val preDfpId = idStore.getDfpId() ?: ""
          if (TextUtils.isEmpty(preDfpId)) {
            val result = this.encDfpDataForId()
            this.postData(result)
          } else {
            // A stored expiry of -1 sends onFailed(-100) instead of reusing the id.
            if (preDfpId != null && preExpTime >= 0) {
              dfpResult.onSuccess(preDfpId, preExpTime, "get dfp from local store")
              // Writes the id back only if checkInterval allows, because isForce is false here.
              this.syncStoreId(preDfpId, preExpTime)
            } else {
              dfpResult.onFailed(-100, "enc store is not valid")
            }
          }
        }
      })
    }
    return ret
  }

  private fun syncStoreId(dfpId: String?, expTime: Long?, isForce: Boolean = false) {
    if (dfpId == null || expTime == null) {
      return
    }
    // The interval check limits routine rewrites. onResponse passes isForce so a newly issued id
    // is always saved.
    if (idStore.checkInterval() || isForce) {
      idStore.setDfpId(dfpId)
      idStore.setExpTime(expTime)
      val savedId = idStore.getDfpId()
      //如果dfpID非空，并且expTime != -1，则记录上次同步时间
      if (savedId.isNotEmpty()) {
          val savedExpTime =idStore.getExpTime()
          if (savedExpTime == null || savedExpTime != -1L) {
              DfpSharedPref.getInstance(this)?.lastSyncTime = System.currentTimeMillis()
          }
      }
    }
  }

  override fun dfpID(): Boolean {
    return fetchDfpId(false)
  }

  override fun dfpData(): String {
    val result = encDfpDataForFingerPrint()
    val data = "" + result
    return data
  }

  /**
   * Returns true only on success. The failure codes are 403 for a blocked request, -3 for a
   * missing or empty body, -4 for an unparsable body or code -128, the server's code when it is
   * nonzero, and -1 for any exception.
   */
  override fun onResponse(response: Response?): Boolean {
    if (response == null) {
      return false
    }
    if (response.code() == 403) {
      idCallBack.onFailed(403, "MTGuard block")
      return false
    }
    try {
      val body = response.body()
      if (body == null) {
        idCallBack.onFailed(-3, "request body is invalid")
        return false
      }
      val result: String = body.string()
      if (result.length == 0) {
        idCallBack.onFailed(-3, "request body is invalid")
        return false
      } else {
        val apiResult = Gson().fromJson(result, DFPResponse::class.java)
        if (apiResult == null || apiResult.code == -128) {
          idCallBack.onFailed(-4, "body parse failed")
          return false
        } else {
          if (apiResult.code != 0) {
            idCallBack.onFailed(apiResult.code, apiResult.message)
            return false
          } else {
            val dfpId = apiResult.data.dataDfp
            val expTime = apiResult.data.dataExp
            val msg = apiResult.message
            // For example, dataExp 0 with a nonempty id still fails with -3.
            if (dfpId != "" && expTime > 0) {
              // The id is stored before onSuccess runs, so the callback sees it already persisted.
              syncStoreId(dfpId, expTime, isForce = true)
              idCallBack.onSuccess(dfpId, expTime, msg)
              return true
            } else {
              body.close()
              idCallBack.onFailed(-3, "request body is invalid")
            }
          }
        }
      }
    } catch (e: Exception) {
      idCallBack.onFailed(-1, "unknown error")
    }
    return false
  }

  /**
   * A null exception reports nothing. Otherwise onFailed(-2) is called with its message. Both
   * paths return false.
   */
  override fun onError(call: Call?, e: IOException?): Boolean {
    if (e == null) {
      return false
    }
    val msg = e.localizedMessage
    idCallBack.onFailed(-2, msg)
    return false
  }

  init {
    this.additionalDfpInfo = additionalDfpInfo
    this.idStore = SyncStoreManager(this)
    val sdcardHandler = SyncStoreManager.SdcardSaveIdHandler(this, true, ".f_dfpid", "", "dfp_exp_time") as SyncStoreManager.DfpIdHandler
    idStore.addIdHandler(sdcardHandler)
    val shareHandler = SyncStoreManager.SharedPrefSaveIdHandler(this, true) as SyncStoreManager.DfpIdHandler
    idStore.addIdHandler(shareHandler)
    // Runs after both handlers are added, so it orders the full handler set.
    idStore.sortHandlers()
  }

  companion object {
    init {
      PaladinResources.register("")
    }
  }
}
