/*
 * Wraps the single sms_message string returned for an SMS code request, deserialized by Gson.
 */
package com.meituan.android.pay.model.bean;

import com.google.gson.annotations.SerializedName;
import com.meituan.android.paycommon.lib.utils.JsonBean;

import java.io.Serializable;

@JsonBean
public class SMSCodeResult implements Serializable {
	@SerializedName("sms_message")
	private String smsMessage;

	public String getSmsMessage() {
		return smsMessage;
	}

	public void setSmsMessage(String smsMessage) {
		this.smsMessage = smsMessage;
	}
}
