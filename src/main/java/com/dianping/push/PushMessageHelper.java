/*
 * Handles incoming merchant push payloads and reports push events and the device push token to the
 * server. handlePushMessage parses a payload, rewrites chat links, may show a notification, then
 * sends a broadcast or plays a sound, and ends by calling reportPushArrival with the payload's
 * pushmsgid. checkPushTokenUpdate calls updatePushToken when the AppPushInfoRecord lookup of
 * pushTokenReported answers false, and also registers an account listener that calls it on each
 * account change. updatePushToken's callbacks pass that key back as true or false and call
 * logPushTokenReport.
 */
package com.dianping.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dianping.accountservice.AccountChangeListener;
import com.dianping.accountservice.AccountService;
import com.dianping.app.DPApplication;
import com.dianping.app.DeviceInfo;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.app.NovaApplication;
import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.networklog.NetworkLog;
import com.dianping.serviceimpl.account.AccountManager2;
import com.dianping.util.FileUtils2;
import com.dianping.util.Logger;
import com.dianping.utils.LogUtils3;
import com.dianping.utils.PreferenceHelper;
import com.meituan.android.cipstorage.m;
import com.meituan.android.paladin.b;
import com.sankuai.android.jarvis.Jarvis;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHelper {
    static {
        b.a("aae9634551ef2864ff82a4898be0ab70");
    }

    /**
     * Returns at once for a null or empty id, so no request is queued. Otherwise the request runs
     * synchronously inside the Runnable given to the executor from Jarvis.b(). Any exception from
     * building, sending or reading the response is caught and only its message is logged, so
     * nothing reaches the caller.
     */
    public static void reportPushArrival(final String messageid) {
        if (TextUtils.isEmpty(messageid))
            return;
        Jarvis.b().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MApiRequestSpec request = SecureMApiRequest.post2("https://api.example/merchant/common/pushmessagearrival.mp",
                            "edper", AccountManager2.getInstance(NovaApplication.instance()).getToken(),
                            "messageid", messageid
                    );
                    MApiResponse response = NovaApplication.instance().mapiService().execSync(request);
                    LogUtils3.log("pushmessagearrival", response.message().content());
                } catch (Exception e) {
                    LogUtils3.log("pushmessagearrival",e.getLocalizedMessage());
                }
            }
        });

    }


    /**
     * Same flow as reportPushArrival, posting to the opened endpoint and logging under the
     * pushmessageopened tag.
     */
    public static void reportPushOpened(final String messageid) {
        if (TextUtils.isEmpty(messageid))
            return;
        Jarvis.b().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MApiRequestSpec request = SecureMApiRequest.post2("https://api.example/merchant/common/pushmessageopened.mp",
                            "edper", AccountManager2.getInstance(NovaApplication.instance()).getToken(),
                            "messageid", messageid
                    );
                    MApiResponse response = NovaApplication.instance().mapiService().execSync(request);
                    LogUtils3.log("pushmessageopened", response.message().content());
                } catch (Exception e) {
                    LogUtils3.log("pushmessageopened",e.getLocalizedMessage());

                }
            }
        });

    }

    /**
     * The upfront call runs only while the pushTokenReported lookup answers false. The listener
     * calls updatePushToken on every onAccountChanged whatever that flag says, while profile
     * changes are ignored.
     */
    public static void checkPushTokenUpdate(){
        if(!m.a(NovaApplication.instance(),"AppPushInfoRecord").b("pushTokenReported",false)){
            Logger.debug("updatepushtoken:pushTokenReported false");
            updatePushToken();
        }

        DPApplication.instance().accountService().addListener(new AccountChangeListener() {
            @Override
            public void onAccountChanged(AccountService accountService) {
               Logger.debug("updatepushtoken:onAccountChanged true");
                updatePushToken();
            }

            @Override
            public void onProfileChanged(AccountService accountService) {

            }
        });
    }

    /**
     * Records the PreferenceHelper pushTokenOld value, the shop account id and the request outcome
     * in NetworkLog. A JSONException is swallowed, and in that case nothing is written.
     */
    public static  void logPushTokenReport(boolean requestSuccess){
        try {
            JSONObject logJson = new JSONObject();
            logJson.put("pushTokenOld",PreferenceHelper.getString3(NovaApplication.instance(),"pushTokenOld"));
            logJson.put("pushTokenReported",true);
            logJson.put("accountId",NovaApplication.instance().accountService().shopAccountId());
            logJson.put("isRequestSucess",requestSuccess);
            NetworkLog.write(logJson.toString(),6);
        }catch (JSONException _e){
        }
    }
    /**
     * Sends nothing, and leaves pushTokenReported as it was, when either the push token or the
     * account token is null or empty. Because the method is static synchronized, calls from
     * checkPushTokenUpdate and from the account listener never build and dispatch requests at the
     * same time.
     */
    public synchronized static  void updatePushToken() {
        final String pushToken= PushConfig.getPushToken(NovaApplication.instance());
        String userToken=AccountManager2.getInstance(NovaApplication.instance()).getToken();
        if(!TextUtils.isEmpty(pushToken)&&!TextUtils.isEmpty(userToken)){
            MApiRequestSpec updatePushTokenRequest = SecureMApiRequest.post2("https://api.example/merchant/index/updatepushtoken.mp",
                    "edper", userToken,
                    "newpushtoken", pushToken,
                    "oldpushtoken", PreferenceHelper.getString3(NovaApplication.instance(),"pushTokenOld"),
                    "appname", NovaApplication.instance().getPackageName());
            NovaApplication.instance().mapiService().exec(updatePushTokenRequest, new RequestListener2() {
                @Override
                public void onRequestFailed(Request2 request, Response2 response) {
                    handleFailure((MApiRequestSpec) request, (MApiResponse) response);
                }

                @Override
                public void onRequestFinish(Request2 request, Response2 response) {
                    handleSuccess((MApiRequestSpec) request,(MApiResponse) response);
                }

                // Passes pushTokenReported true and pushTokenOld set to the token just sent to the
                // AppPushInfoRecord object.
                public void handleSuccess(MApiRequestSpec request, MApiResponse pushResponse){
                    m.a(NovaApplication.instance(), "AppPushInfoRecord").a("pushTokenReported",true);
                    m.a(NovaApplication.instance(), "AppPushInfoRecord").a("pushTokenOld",pushToken);
                    Logger.debug("updatepushtoken:onRequestFinish");
                    logPushTokenReport(true);
                }

                // Passes pushTokenReported false and leaves pushTokenOld untouched.
                public void handleFailure(MApiRequestSpec request, MApiResponse pushResponse){
                    m.a(NovaApplication.instance(), "AppPushInfoRecord").a("pushTokenReported",false);
                    Logger.debug("updatepushtoken:onRequestFailed");
                    logPushTokenReport(false);
                }
            });
        }

    }


    /**
     * Every exception is caught and only printed. Invalid JSON leaves json null, and the method
     * returns an empty JSONObject. A later failure returns the partly updated object and skips the
     * remaining steps.
     */
    public static JSONObject handlePushMessage(Context context, String content, boolean needTranslate) {
        JSONObject json = null;
        try {
            json = new JSONObject(content);
            String url = json.optString("url");
            if ((url.startsWith("dpmer://chatuserlist")||url.startsWith("dpwed://chatuserlist")) && url.contains("userId")) {
                // drop the link while BellChatActivity is in front, otherwise open the chat detail list
                Activity act = MerBaseApplication.instance().currentAct != null ? MerBaseApplication.instance().currentAct.get() : null;
                // A null currentAct, or a null result from get(), counts as not being in
                // BellChatActivity, so the link is rewritten.
                if(act != null && act.getClass().getSimpleName().equals("BellChatActivity")){
                    url = "";
                }else {
                    url = url.replace("chatuserlist", "chatdetaillist");
                }
            }

            json.put("url", url);
            json.put("y", "3");

            // With needTranslate true, no notification is shown, but every step below still runs.
            if (!needTranslate) {
                MerPushNotificationHelper.intance(context).showPushNotification(json);
            }

            String title = json.optString("title");
            String message = json.optString("content");
            JSONObject extra = json.optJSONObject("extra");
            String sound = null;
            if (extra != null) {
                sound = extra.optString("sound");
            }
            // A missing extra or sound key leaves sound empty and sends the broadcast, which
            // carries the raw content string rather than the updated json. A non-empty sound is
            // played instead, and then no broadcast is sent.
            if (TextUtils.isEmpty(sound)) {
                PushSender.getInstance(context).sendPushBroadcast(url, message, title, content);
            } else {
                PushSender.getInstance(context).playSound(sound);
            }
            // An absent pushmsgid gives an empty string, which reportPushArrival ignores.
            PushMessageHelper.reportPushArrival(json.optString("pushmsgid"));
            if (DeviceInfo.isDebuggable()) {
                // Only debuggable builds write the raw payload to push_report in the app's files
                // directory.
                FileUtils2.writeString(new File(context.getFilesDir(), "push_report"), content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json == null ? new JSONObject() : json;
    }

}
