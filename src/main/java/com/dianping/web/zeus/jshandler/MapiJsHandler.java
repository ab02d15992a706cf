/*
 * Lets the page make an API request through MApiService and returns the decoded result. exec reads
 * "url", "data" and "method", builds a GET with a URL-encoded query or a POST with a flat
 * key/value array, and submits it with this handler as the listener. onRequestFinish sends a
 * DPObject result as a JSON string under "mapiResult" and anything else as a failure;
 * onRequestFailed sends a failure with the message. mRequest holds the request in flight so that
 * onDestroy can abort it, and both completion callbacks clear it.
 */
package com.dianping.web.zeus.jshandler;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.DPActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.Log;
import com.dianping.base.util.model.ModelHelper;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MapiJsHandler extends BaseJsHandler implements FullRequestHandle<MApiRequest, MApiResponse> {

    /**
     * Set by exec when it builds a request, and reset to null by onRequestFinish or
     * onRequestFailed.
     */
    private MApiRequest mRequest = null;

    @Override
    public void exec() {
        String url = jsBean().argsJson.optString("url");
        JSONObject paramsJson = jsBean().argsJson.optJSONObject("data");
        String method = jsBean().argsJson.optString("method");
        // An empty or missing url returns without any callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ArrayList<String> forms = new ArrayList<String>();
        // The data is ignored when the url already contains "?", so a query built by the caller is
        // not extended. In that case forms stays empty and a POST sends no fields.
        if (paramsJson != null && (url.indexOf("?") < 0)) {
            Iterator<?> it = paramsJson.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = paramsJson.optString(key);
                // Keys with empty values are skipped. forms alternates key and value, so
                // {"a":"1","b":""} becomes ["a","1"].
                if (!TextUtils.isEmpty(value)) {
                    forms.add(key);
                    forms.add(value);
                }
            }
        }
        // The method is compared case-sensitively. Any value other than "get" or "post" builds no
        // new request.
        if ("get".equals(method)) {
            StringBuilder sb = new StringBuilder(url);
            // For example, url "/x" with forms ["a","1","b","2"] becomes "/x?a=1&b=2", with each
            // key and value URI-encoded. Caching is disabled for the GET.
            for (int i = 0; i + 1 < forms.size(); i += 2) {
                sb.append(i == 0 ? "?" : "&").append(Uri.encode(forms.get(i))).append("=").append(Uri.encode(forms.get(i + 1)));
            }
            mRequest = BasicMApiRequest.mapiGet(sb.toString(), CacheType.DISABLED);
        }
        else if ("post".equals(method)) {
            mRequest = BasicMApiRequest.mapiPost(url, forms.toArray(new String[forms.size()]));
        }

        if (mRequest != null) {
            mapiService().exec(mRequest, this);
        }
    }

    @Override
    public void onRequestStart(MApiRequest mApiRequest) {
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Only DPObject results are converted; any other result type, including null, is reported
        // as "status":"fail".
        DPObject res = response.result() instanceof DPObject ? (DPObject) response.result() : null;
        if (res != null) {
            // The result is put as a string, so the page must parse the JSON text itself.
            String json = ModelHelper.dpObj2JSON(res);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mapiResult", json);
            } catch (JSONException e) {
                Log.e(e.toString());
            }
            jsCallback(jsonObject);
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("status", "fail");
            } catch (JSONException e) {
                Log.e(e.toString());
            }
            jsCallback(jsonObject);
        }
        // Clearing the field stops onDestroy from trying to abort a request that has already
        // completed.
        mRequest = null;
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", "fail");
            // The errMsg is taken from the content of the response's message.
            jsonObject.put("errMsg", response.message().content());
        } catch (JSONException e) {
            Log.e(e.toString());
        }
        jsCallback(jsonObject);
        mRequest = null;
    }

    @Override
    public void onRequestProgress(MApiRequest mApiRequest, int i, int i1) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Aborts only a request still in flight, and uses the same service lookup that
            // submitted it.
            if(mRequest!=null) {
                MApiService mapiService = mapiService();
                mapiService.abort(mRequest, this, true);
            }
        } catch (Exception e) {
            Log.e(e.toString());
        }
    }

    /**
     * Uses the MerchantActivity's own service when the host context is one; otherwise it uses the
     * application-wide service registered as "mapi".
     */
    public MApiService mapiService(){
        if(jsHost().getContext() instanceof MerchantActivity){
            return ((MerchantActivity) jsHost().getContext()).mapiService();
        }
        return (MApiService) DPApplication.instance().getService("mapi");
    }
}
