/*
 * Holds a flat set of device, system and account attributes that Gson maps to and from JSON by the
 * key in each @SerializedName. Every property is a mutable String that starts empty, so a field
 * that is never set stays empty rather than null.
 */
package com.meituan.android.common.dfingerprint.bean

import com.google.gson.annotations.SerializedName
import com.meituan.android.paladin.PaladinResources

/**
 * description: DFP 模型类
 */
class DFPData {

  companion object {
    /**
     * Runs once, when the class is first initialized, so the resource load happens before any
     * instance is built.
     */
    init {
      PaladinResources.load("26695b16b423c580a0e3a2de1035797f")
    }
  }

  @SerializedName("acc_info")
  var accInfo: String = ""

  @SerializedName("acc_status")
  var accStatus: String = ""

  @SerializedName("account")
  var account: String = ""

  /**
   * The JSON key differs from the property name here, as with st1 for startupTime and
   * isSupportBluetooth for isBluetoothSupport. Renaming the property keeps the wire key, but
   * changing the annotation changes what is read and written.
   */
  @SerializedName("bc")
  var batteryChange: String = ""

  @SerializedName("bluetooth")
  var bluetooth: String = ""

  @SerializedName("board")
  var board: String = ""

  @SerializedName("bootloader")
  var bootloader: String = ""

  @SerializedName("nearbyBaseStation")
  var nearbyBaseStation: String = ""

  @SerializedName("device")
  var device: String = ""

  @SerializedName("gvri")
  var gvri: String = ""

  @SerializedName("hardware")
  var hardware: String = ""

  @SerializedName("hostname")
  var hostname: String = ""

  @SerializedName("graname")
  var graname: String = ""

  @SerializedName("gravendor")
  var gravendor: String = ""

  /**
   * Kept as text even though it names a yes/no flag, so its form is whatever string the caller
   * stores.
   */
  @SerializedName("isSupportBluetooth")
  var isBluetoothSupport: String = ""

  @SerializedName("manufacturer")
  var manufacturer: String = ""

  @SerializedName("misc")
  var misc: String = ""

  @SerializedName("packageName")
  var packageName: String = ""

  @SerializedName("phoneType")
  var phoneType: String = ""

  @SerializedName("amname")
  var amname: String = ""

  @SerializedName("amvendor")
  var amvendor: String = ""

  @SerializedName("product")
  var product: String = ""

  @SerializedName("psuc")
  var psuc: String = ""

  @SerializedName("radio")
  var radio: String = ""

  @SerializedName("appCache")
  var appCache: String = ""

  @SerializedName("availableMemory")
  var availableMemory: String = ""

  @SerializedName("availableSystem")
  var availableSystem: String = ""

  @SerializedName("totalMemory")
  var totalMemory: String = ""

  @SerializedName("totalSystem")
  var totalSystem: String = ""

  @SerializedName("sensorList")
  var sensorList: String = ""

  @SerializedName("simCountryIso")
  var simCountryIso: String = ""

  @SerializedName("networkCountryIso")
  var networkCountryIso: String = ""

  @SerializedName("st1")
  var startupTime: String = ""

  @SerializedName("tags")
  var tags: String = ""

  @SerializedName("timeZone")
  var timeZone: String = ""

  @SerializedName("user")
  var user: String = ""

  @SerializedName("userAgent")
  var userAgent: String = ""

  @SerializedName("voiceMailNumber")
  var voiceMailNumber: String = ""

  @SerializedName("uevent")
  var uevent: String = ""
}
