/*
 * Runs a mapi GET or POST for a web page and returns the result through jsCallback. exec reads
 * url, method, data, headers and isPicasso from the arguments, builds mRequest and hands it to the
 * mapi service with this handler as listener. onRequestFinish turns a DPObject result into JSON,
 * or parses its "data" string when isPicasso is true. onRequestFailed returns the service's
 * message. Both callbacks clear mRequest, and onDestroy aborts a request still outstanding.
 * isPicasso and mRequest are shared between exec and the callbacks, so a second exec before the
 * first finishes overwrites them.
 */
package com.dianping.base.web.js;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.app.DPActivity;
import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.util.model.ModelHelper;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.Logger;
import com.meituan.android.paladin.Paladin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapiJsHandler extends BaseJsHandler implements RequestListener2<MApiRequestSpec, MApiResponse> {
    /**
     * The outstanding request. Callbacks reset it to null, and onDestroy aborts it only while it
     * is non-null.
     */
    private MApiRequestSpec mRequest = null;
    private boolean isPicasso = false; // 决定结果直接按Json返回还是由DPObject转换

    @Override
    public void exec() {
        JSONObject query = jsBean().argsJson;
        if (query == null) {
            return;
        }

        String url = query.optString("url");
        // The method is lower-cased and defaults to get. Only get and post build a request.
        String method = query.optString("method", "get").toLowerCase();
        JSONObject data = query.optJSONObject("data");
        isPicasso = query.optBoolean("isPicasso", false);
        JSONArray headers = query.optJSONArray("headers");

        // Without a url nothing is sent and the page gets no callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 将data编码到请求里，只考虑url中没有内容的情况
        List<String> dataList = new ArrayList<String>();
        // data is used only when the url has no query string, and is otherwise ignored. Empty
        // values are dropped. dataList holds names and values alternately.
        if (data != null && url.indexOf("?") < 0) {
            Iterator<String> names = data.keys();
            while (names.hasNext()) {
                String name = names.next();
                String value = data.optString(name);
                if (!TextUtils.isEmpty(value)) {
                    dataList.add(name);
                    dataList.add(value);
                }
            }
        }

        if ("get".equals(method)) {
            StringBuilder sb = new StringBuilder(url);
            // i steps over name/value pairs. For example, data {"a":"1","b":"x y"} on url /api
            // gives /api?a=1&b=x%20y, in the order the keys were iterated.
            for (int i = 0; i + 1 < dataList.size(); i += 2) {
                sb.append(i == 0 ? "?" : "&").append(Uri.encode(dataList.get(i))).append("=").append(Uri.encode(dataList.get(i + 1)));
            }
            mRequest = BasicMApiRequest.mapiGet(sb.toString(), CacheType.DISABLED);
        } else if ("post".equals(method)) {
            // POST sends the same alternating name/value array as its fields, and the url is left
            // unchanged.
            mRequest = BasicMApiRequest.mapiPost(url, dataList.toArray(new String[dataList.size()]));
        }

        if (headers != null && mRequest != null) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < headers.length(); i++) {
                try {
                    JSONObject item = headers.getJSONObject(i);
                    // A header entry missing "name" or "value" is skipped on its own, and the
                    // other headers are still added.
                    nameValuePairs.add(new BasicNameValuePair(item.getString("name"), item.getString("value")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            mRequest.addHeaders(nameValuePairs);
        }

        if (mRequest != null) {
            mapiService().exec(mRequest, this);
        }
    }

    @Override
    public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // Any result that is not a DPObject, including null, is answered as an invalid response.
        DPObject result = response.result() instanceof DPObject ? (DPObject) response.result() : null;
        if (result != null) {
            JSONObject responseObj = new JSONObject();

            // picasso返回的是一段json串
            if (isPicasso) {
                try {
                    // The "data" field is parsed into a JSON object. If parsing fails, the whole
                    // reply becomes a fail result.
                    responseObj.put("mapiResult", new JSONObject(result.getString("data")));
                } catch (Exception e) {
                    e.printStackTrace();
                    responseObj = failResult("invalid response");
                }
            } else {
                // Here mapiResult is a JSON string, not an object, so the page must parse it
                // itself.
                String jsonRes = ModelHelper.dpObj2JSON(result);
                try {
                    responseObj.put("mapiResult", jsonRes);
                } catch (JSONException e) {
                    Logger.error(e.toString());
                }
            }

            jsCallback(responseObj);
        } else {
            jsCallback(failResult("invalid response"));
        }
        // Cleared so that onDestroy does not abort a request that has already completed.
        mRequest = null;

        /**
         * 一个handler可能会调用多次接口，所以需要留意接口被请求后，各种内存缓存清理工作
         */

    }

    @Override
    public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        // The fail reply carries the service's message text.
        jsCallback(failResult(response.getMsg().content()));

        mRequest = null;

        /**
         * 需要留意接口被请求后，各种内存缓存清理工作
         */
    }

    /**
     * Builds {"status":"fail","errMsg":<errMsg>}, the shape shared by the error paths.
     */
    private JSONObject failResult(String errMsg) {
        JSONObject responseError = new JSONObject();
        try {
            responseError.put("status", "fail");
            responseError.put("errMsg", errMsg);
        } catch (JSONException e) {
            Logger.error(e.toString());
        }
        return responseError;
    }

    /**
     * 如果一个JsHandler会调用2次以上的接口，需要留意mRequest的内存引用释放，否则有内存泄露的风险
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mRequest != null)
                mapiService().abort(mRequest, this, true);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public MApiService mapiService() {
        // Uses the hosting DPActivity's mapi service when there is one, and falls back to the
        // application-wide service otherwise.
        if (jsHost().getContext() instanceof DPActivity) {
            return (MApiService) ((DPActivity) jsHost().getContext()).getService("mapi");
        } else {
            return (MApiService) DPApplication.instance().getService("mapi");
        }
    }

    static {
        Paladin.record("158c82961497be81ef56d51d88232fe0");
    }

}
