/*
 * Reports push lifecycle events to a backend and processes incoming push payloads. parsePushConfig
 * parses the JSON, rewrites chat links, tags the payload with DP_PUSH, optionally shows a
 * notification, hands it to the message handler, and then calls pushMessageArrival. Each report
 * builds a synchronous mapi request inside a Runnable run on a background executor, and logs
 * either the response content or the exception message, so failures never reach the caller.
 * reportPushToken sends the current token together with the one saved by its previous run, then
 * saves the current token as the new "old" value.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.app.Environment;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.util.FileUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.PreferencesUtils;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;

import org.json.JSONObject;

public class PushStatisticsHelper {
	
	/**
	 * Value written to the "y" key of every payload that parsePushConfig parses.
	 */
	private static final String DP_PUSH = "3";

	static {
		b.a("aae9634551ef2864ff82a4898be0ab70");
	}
	
	/**
	 * A null or empty id returns before any work. The edper value is read inside the worker, so it
	 * reflects the account at run time, not at call time. Any exception from building, sending or
	 * reading the request is caught, and only its message is logged.
	 */
	public static void pushMessageArrival(final String messageid) {
		if (TextUtils.isEmpty(messageid)) {
			return;
		}
		Runnable worker = new Runnable() {
			@Override
			public void run() {
				try {
					MApiRequest req = BasicMApiRequest.mapiPost("https://apie.dianping.com/merchant/common/pushmessagearrival.mp", new String[] { 
            				"edper", DefaultAccountService.getInstance(NovaApplication.instance()).edper(),
            				"messageid", messageid
            		});
					MApiResponse res = NovaApplication
							.instance().mapiService().execSync(req);
					DSLog.i("pushmessagearrival", res.message().content());
				} catch (Exception e) {
					DSLog.i("pushmessagearrival", e.getLocalizedMessage());
				}
			}
		};
		Jarvis.b().execute(worker);
	}
	
	/**
	 * Same flow as pushMessageArrival, but posts to the "opened" endpoint under its own log tag.
	 */
	public static void pushMessageOpened(final String messageid) {
		if (TextUtils.isEmpty(messageid)) {
			return;
		}
		Runnable worker = new Runnable() {
			@Override
			public void run() {
				try {
					MApiRequest req = BasicMApiRequest.mapiPost("https://apie.dianping.com/merchant/common/pushmessageopened.mp", new String[] { 
						"edper", DefaultAccountService.getInstance(NovaApplication.instance()).edper(),
                    	"messageid", messageid
                    });
					MApiResponse res = NovaApplication
							.instance().mapiService().execSync(req);
					DSLog.i("pushmessageopened", res.message().content());
				} catch (Exception e) {
					DSLog.i("pushmessageopened", e.getLocalizedMessage());
				}
			}
		};
		Jarvis.b().execute(worker);
	}
	
	public static void reportPushToken() {
		// Skipped entirely while the "pushTokenReported" preference is true. An empty token also
		// returns without sending anything.
		if (!PreferencesUtils.getBoolean(NovaApplication.instance(), "pushTokenReported", false)) {
			final String pushToken = Push.getToken(NovaApplication.instance());
			if (TextUtils.isEmpty(pushToken)) {
                return;
 			}
            if (TextUtils.isEmpty(pushToken)) {
                   return;
            }
            final Runnable worker = new Runnable() {
                   @Override
                   public void run() {
                       try {
                              // oldpushtoken is the token stored by the last run that got a
                              // response, or "" on the first run.
                              MApiRequest req = BasicMApiRequest.mapiPost("https://apie.dianping.com/merchant/index/updatepushtoken.mp" ,new String[]{"edper",DefaultAccountService.getInstance(NovaApplication.instance()).edper(),
                                       "newpushtoken",pushToken,
                                       "oldpushtoken",PreferencesUtils.getString(NovaApplication.instance(), "pushTokenOld", ""),
                                       "appname",NovaApplication.instance().getPackageName()
                                });
                              MApiResponse res = NovaApplication.instance().mapiService().execSync(req);
                              // Reached only if execSync returns without throwing. After a thrown
                              // failure the stored value is unchanged, so the next call resends
                              // the same old token.
                              PreferencesUtils.putString(NovaApplication.instance(), "pushTokenOld", pushToken);
                              DSLog.i("updatepushtoken", res.message().content());
                          } catch (Exception e) {
                              DSLog.i("updatepushtoken", e.getLocalizedMessage());
                          }
                      }
                 };
                 Jarvis.b().execute(worker);
		}
	}
	
	/**
	 * Returns the parsed and modified payload. If contents is not valid JSON, it returns an empty
	 * JSONObject. If a later step throws, it returns the object as modified up to that point.
	 */
	public static JSONObject parsePushConfig(Context context, String contents,
			boolean isSilent) {
		JSONObject json = null;
		try {
			json = new JSONObject(contents);
			String link = json.optString("url");
			// open the chat detail list instead of the user list, unless already in BellChatActivity
			if ((link.startsWith("dpmer://chatuserlist")
					|| link.startsWith("dpwed://chatuserlist"))
					&& link.contains("userId")) {
				Activity act = null;
				if (MerBaseApplication.instance().currentAct != null) {
					act = MerBaseApplication.instance().currentAct.get();
				}
				if (act == null || !act.getClass().getSimpleName().equals("BellChatActivity")) {
					link = link.replace("chatuserlist", "chatdetaillist");
				} else {
					link = "";
				}
			}
			// The rewritten link is written back, so the notification, the handler and the
			// returned JSON all see the same value.
			json.put("url", link);
			json.put("y", DP_PUSH);

			// Silent pushes skip only the notification. They still go through the handler and the
			// arrival report.
			if (!isSilent) {
				MerPushNotificationHelper.intance(context).showPushNotification(json);
			}

			String content = json.optString("title");
			String text = json.optString("content");
			String sound = null;
			JSONObject extra = json.optJSONObject("extra");
			if (extra != null) {
				sound = extra.optString("sound");
			}
			// A non-empty extra.sound routes only to the sound handler. Otherwise the handler gets
			// the link, the body (text), the title (content) and the raw payload.
			if (TextUtils.isEmpty(sound)) {
				PushMessageHandlerHelper.getPushMessageHandlerHelper(context).handler(link, text, content, contents);
			} else {
				PushMessageHandlerHelper.getPushMessageHandlerHelper(context).handler(sound);
			}
			// An absent pushmsgid gives "", which makes pushMessageArrival return without a
			// request.
			pushMessageArrival(json.optString("pushmsgid"));
			if (Environment.isDebug()) {
				FileUtils.writeFile(new File(context.getFilesDir(), "push_report"), contents);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (json == null) {
			json = new JSONObject();
		}

		return json;
	}
}
