/*
 * Sends a message as a shop send-message API request, built from the ParrotMessage fields and the
 * library-wide cx value, and runs it on ParrotLib's shared service. The response's content JSON is
 * checked first for an access verdict and then for a message tip. Either check can end handling
 * with its own callback. Otherwise a non-empty title is reported as completion.
 */
package com.dianping.parrot.parrotlib.helper;

import android.text.TextUtils;

import com.dianping.apimodel.Shop_sendmessageBin;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.ModelRequestHandler;
import com.dianping.model.SimpleMsg;
import com.dianping.models.ImAccess;
import com.dianping.models.ImMessageTipDo;
import com.dianping.parrot.parrotlib.ParrotLib;
import com.dianping.parrot.parrotlib.callback.SendCallBack;
import com.dianping.parrot.parrotlib.interfaces.MessageDeliverer;
import com.dianping.parrot.parrotlib.interfaces.ParrotMessage;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class TxtSenderHelper implements MessageDeliverer {
	/**
	 * Holds the running request and is reset to null in both handlers; a second deliverMessage
	 * call before the first ends overwrites it.
	 */
	MApiRequest mSendMessageRequest;

	static {
		b.a("32cb9e677919ce3911b485c6a02febc6");
	}

	@Override
	public void deliverMessage(ParrotMessage message, final SendCallBack callBack) {
		Shop_sendmessageBin p = new Shop_sendmessageBin();
		p.shopid= message.getToId();
		p.userid= message.getFromId();
		// A non-numeric type throws NumberFormatException here, before any request is made.
		p.type = Integer.parseInt(message.getType());
		p.message = message.getMessage();
		p.extradata = message.getExtraData();
		p.cx = ParrotLib.getInstance().getCx();
		if (p.message == null)
			p.message = "";
		p.apptype = message.getAppId();
		mSendMessageRequest = (MApiRequest) p.getRequest();
		ParrotLib.getInstance().service().exec(mSendMessageRequest, new ModelRequestHandler<SimpleMsg>() {
			@Override
			public void onRequestFinish(MApiRequest<SimpleMsg> request, SimpleMsg response) {
				mSendMessageRequest = null;
				String title = response.title();
				String content = response.content();
				// Content is parsed only when it is non-empty and a callback exists; any JSON
				// error is printed and handling falls through to the title check.
				if(!TextUtils.isEmpty(content)&&callBack!=null){
					try {
						JSONObject json = new JSONObject(content);
						if(json.has("imAccess")){
							JSONObject accessJson = new JSONObject(json.optString("imAccess"));
							ImAccess access = new ImAccess();
							// These getters throw if a key is missing, which jumps to the catch,
							// so the tip is then never checked.
							access.accessTip = accessJson.getString("accessTip");
							access.hasAccess = accessJson.getBoolean("hasAccess");
							access.displayType = accessJson.getInt("displayType");
							// 1: timeout, 2: blacklisted; other non-zero values end the handling here
							if(access.displayType!=0) {
								// For example, displayType 1 calls sendTimeout but does not
								// return, so the tip and title checks still run and sendComplete
								// can fire too.
								if (access.displayType == 1) {
									callBack.sendTimeout(access.accessTip);
								} else if (access.displayType == 2) {
									callBack.blackBlock(access.accessTip);
								} else {
									callBack.noAccess(access.accessTip,access.displayType);
									return;
								}
							}
						}
						// When imMessageTip is absent, optString gives "", the JSONObject
						// constructor throws, and only the title check remains.
						JSONObject tipJson = new JSONObject(json.optString("imMessageTip"));
						ImMessageTipDo data = new ImMessageTipDo();
						data.tipIconUrl = tipJson.optString("tipIconUrl");
						data.tipStatus = tipJson.optInt("tipStatus");
						data.tipTitle = tipJson.optString("tipTitle");
						// Any non-zero tipStatus reports the tip with the title and skips
						// sendComplete.
						if (data.tipStatus != 0) {
							callBack.sendIllegality(data,title);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if(!TextUtils.isEmpty(title)&&callBack!=null)
					callBack.sendComplete(title);
			}

			@Override
			public void onRequestFailed(MApiRequest<SimpleMsg> request, SimpleMsg response) {
				mSendMessageRequest = null;
				// Failure is reported with an empty error message.
				if(callBack!=null)
					callBack.sendError("");
			}
		});
	}

}
