/*
 * Performs an HTTP request on behalf of a web page and returns the response through the JS
 * callback. exec builds an HttpRequestData from the url, method, data and headers arguments and
 * runs it on the application's HttpService, with this object as listener. onRequestFinish or
 * onRequestFailed then turns the result into a success or fail JSON through ajaxSuccCallback or
 * ajaxFailCallback. mRequest holds the request in flight and is cleared when either listener
 * method runs.
 */
package com.dianping.base.web.js;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.apache.http.NameValuePair;
import com.dianping.apache.http.message.BasicNameValuePair;
import com.dianping.base.app.NovaApplication;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.StringInputStream;
import com.dianping.dataservice.http.HttpRequest;
import com.dianping.dataservice.http.HttpRequestData;
import com.dianping.dataservice.http.HttpResponseInfo;
import com.dianping.dataservice.http.HttpService;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjaxRequestJsHandler extends BaseJsHandler implements RequestListener2<HttpRequestData, HttpResponseInfo> {

    private HttpService httpService;
    private HttpRequestData mRequest;

    static {
        com.meituan.android.paladin.PaladinResources.load("75af9d22e3f53189216937d905705248");
    }

    @Override
    public void exec() {
        JSONObject json = jsBean().argsJson;
        if (json == null) {
            return;
        }

        String url = json.optString("url");
        // The method is upper-cased, so "post" is handled as POST; only GET, POST and PUT build a
        // request.
        String method = json.optString("method", "GET").toUpperCase();
        JSONObject data = json.optJSONObject("data");
        JSONArray headers = json.optJSONArray("headers");

        if (TextUtils.isEmpty(url))
            return;

        httpService = NovaApplication.instance().httpService();

        // Each key of an object "data" is appended as a query parameter, so url /a with
        // {"x":1,"y":"b"} becomes /a?x=1&y=b. This query URL is used for GET and for non-JSON POST
        // and PUT.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if(data != null) {
            String key, value;
            for (Iterator<String> iter = data.keys(); iter.hasNext(); ) {
                try {
                    key = iter.next();
                    value = data.get(key).toString();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        builder.appendQueryParameter(key, value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONArray array = new JSONArray();
        // When "data" is not an object it is read as an array instead, which gives null if it is
        // neither.
        if(data == null){
            array = json.optJSONArray("data");
        }

        boolean emulateJSON = Boolean.valueOf(json.optBoolean("emulateJSON", false));
        // A body is sent as JSON only for methods other than GET, HEAD and DELETE, and only when
        // emulateJSON is false. With emulateJSON true, POST and PUT carry the data in the query
        // string.
        boolean isJSONRequest = !emulateJSON &&  !(method.equals("GET") || method.equals("HEAD") || method.equals("DELETE"));

        if("GET".equals(method)) {
            mRequest = HttpRequest.newGetRequest(builder.build().toString());
        } else if("POST".equals(method)) {
            // The JSON body goes to the original url without the appended query parameters. The
            // body is the data object, else the data array, else an empty string.
            if(isJSONRequest) {//data以json格式发送
                String dataStr = "";
                if(data != null)
                    dataStr = data.toString();
                else if (array != null)
                    dataStr = array.toString();
                StringInputStream strBody = new StringInputStream(dataStr);
                mRequest = new HttpRequest(url, "POST", strBody);
                List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();
                httpNameValuePairs.add(new NameValuePair() {
                    @Override
                    public String getName() {
                        return "content-type";
                    }

                    @Override
                    public String getValue() {
                        return "application/json; charset=UTF-8";
                    }
                });
                mRequest.addHeaders(httpNameValuePairs);
            } else {//data以键值对形式发送
                // An empty form list is passed, so the request data travels only in the URL query.
                mRequest = HttpRequest.newPostRequest(builder.build().toString(), new String[] {});
            }
        } else if("PUT".equals(method)) {
            if (isJSONRequest) {
                String dataStr = "";
                if (data != null) {
                    dataStr = data.toString();
                } else if (array != null) {
                    dataStr = array.toString();
                }
                StringInputStream strBody = new StringInputStream(dataStr);
                mRequest = new HttpRequest(url, "PUT", strBody);
                List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();
                httpNameValuePairs.add(new NameValuePair() {
                    @Override
                    public String getName() {
                        return "content-type";
                    }

                    @Override
                    public String getValue() {
                        return "application/json; charset=UTF-8";
                    }
                });
                mRequest.addHeaders(httpNameValuePairs);
            } else {
                mRequest = new HttpRequest(builder.build().toString(), "PUT", new StringInputStream(""));
            }
        }

        // Each header entry must be an object with string "name" and "value"; entries missing
        // either are skipped by the catch, and the rest are still added.
        if(headers != null && mRequest != null) {
            List<NameValuePair> httpNameValuePairs = new ArrayList<NameValuePair>();
            JSONObject o;
            for (int i = 0; i < headers.length(); i++) {
                try {
                    o = headers.getJSONObject(i);
                    httpNameValuePairs.add(new BasicNameValuePair(o.getString("name"), o.getString("value")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mRequest.addHeaders(httpNameValuePairs);
        }

        if (mRequest != null) {
            httpService.exec(mRequest, this);
        } else {
            // HEAD, DELETE and any other method leave mRequest null and are reported as a fail
            // with statusCode -1.
            ajaxFailCallback(-1, "unsupported method: " + method, "");
        }
    }

    /**
     * Null responseText or dataType are sent as empty strings, so the page always receives these
     * fields.
     */
    protected void ajaxSuccCallback(int statusCode, String responseText, String dataType) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "success");
            json.put("statusCode", statusCode);
            json.put("responseText", responseText == null ? "" : responseText);
            json.put("dataType", dataType == null ? "" : dataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsCallback(json);
    }

    protected void ajaxFailCallback(int statusCode, String message, String dataType) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", "fail");
            json.put("statusCode", statusCode);
            json.put("message", message == null ? "" :  message);
            json.put("dataType", dataType == null ? "" : dataType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsCallback(json);
    }

    @Override
    public void onRequestFinish(HttpRequestData httpRequestData, HttpResponseInfo httpResponseInfo) {
        try {
            if (httpResponseInfo != null && httpResponseInfo.getResult() != null) {
                // The result is cast to a byte array and decoded with the platform default
                // charset; a null result sends no callback at all.
                byte[] result = (byte[]) httpResponseInfo.getResult();
                String resultStr = new String(result);
                List<NameValuePair> headers = httpResponseInfo.getHeaders();
                String dataType = "";
                // If several Content-Type headers exist, the last one becomes dataType.
                for(NameValuePair header:headers) {
                    if(header.getName().equalsIgnoreCase("Content-Type")) {
                        dataType = header.getValue();
                    }
                }
                // The value of getType() is reported to the page as statusCode.
                ajaxSuccCallback(httpResponseInfo.getType(), resultStr, dataType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRequest = null;
    }

    @Override
    public void onRequestFailed(HttpRequestData httpRequestData, HttpResponseInfo httpResponseInfo) {
        try {
            // A null response info or header list throws here and is swallowed by the catch, so
            // the page then gets no callback.
            List<NameValuePair> headers = httpResponseInfo.getHeaders();
            String dataType = "";
            for(NameValuePair header:headers) {
                if(header.getName().equalsIgnoreCase("Content-Type")) {
                    dataType = header.getValue();
                }
            }
            ajaxFailCallback(httpResponseInfo.getType(), httpResponseInfo.getError().toString(), dataType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mRequest = null;
    }
}
