/*
 * Holds one Wi-Fi entry's data in public mutable fields and returns it through the IWifi getters,
 * with state() the only interface setter; isEncrypt always reports true and the encryption,
 * description, ip and description2 getters always return empty strings.
 */
package com.lorvaria.wifi.bean

import unnamed.IWifi

/**
 * Description : wifi 数模数据
 */
class WifiImpl : IWifi {
  var mConnected = false
  var mSave = false
  var mState: String = ""
  var mCapabilities: String = ""
  var mName: String = ""
  var mSSID: String = ""
  var mLevel = 1

  override fun state(state: String) {
    this.mState = state
  }


  override fun state(): String {
    return mState
  }

  override fun capabilities(): String {
    return mCapabilities
  }

  /**
   * Ignores another and returns this same instance, so a merge never copies any field across.
   */
  override fun merge(another: IWifi?): IWifi {
    return this
  }

  override fun level(): Int {
    return mLevel
  }


  override fun name(): String {
    return mName
  }


  override fun isConnected(): Boolean {
    return mConnected
  }

  override fun isEncrypt(): Boolean {
    return true
  }

  override fun isSaved(): Boolean {
    return mSave
  }

  override fun SSID(): String {
    return mSSID
  }

  override fun encryption(): String {
    return ""
  }

  override fun description(): String {
    return ""
  }

  override fun ip(): String {
    return ""
  }

  override fun description2(): String {
    return ""
  }
}
