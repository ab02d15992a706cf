package com.meituan.android.yoda.interfaces;

import org.json.JSONObject;

/**
 * Receives messages between the verification screens: the country codes chosen on the country
 * code screen.
 */
public interface Messenger {

    void setCountryCode(JSONObject codeArray);
}
