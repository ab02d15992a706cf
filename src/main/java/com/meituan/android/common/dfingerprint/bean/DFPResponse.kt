/*
 * Wraps a fingerprint string and its expiry in a code, message and data envelope that Gson maps by
 * the annotated keys. The nested holder is supplied when the envelope is constructed.
 */
package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName
import com.meituan.android.paladin.PaladinResources

/**
 * description: DFP 接口返回数据模型类
 */
class DFPResponse(data: DfpData) {

  companion object {
    init {
      PaladinResources.load("b13d4e94b67a0d1bdea2fc8db991a7e1")
    }
  }

  //状态码
  @SerializedName("code")
  var code: Int = -128
  //code状态码的描述
  @SerializedName("message")
  var message: String = "ok"
  //数据
  @SerializedName("data")
  var data: DfpData = data

  /**
   * Both fields take their first values from the constructor arguments and can be reassigned
   * afterwards.
   */
  class DfpData(dfp: String, dataExp: Long) {
    //dfp字符串
    @SerializedName("dfp")
    var dataDfp: String = dfp
    //有效期
    @SerializedName("exp")
    var dataExp: Long = dataExp
  }
}
