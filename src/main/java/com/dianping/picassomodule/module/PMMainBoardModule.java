package com.dianping.picassomodule.module;

import com.dianping.mainboard.MainBoard;
import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.picassomodule.protocols.IndexedProtocol;
import com.dianping.picassomodule.utils.PicassoGaHelper;
import com.dianping.shield.monitor.PageRecord;
import com.dianping.shield.monitor.ShieldSpeedStep;
import com.meituan.android.paladin.PaladinResources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

@PCSBModule(name = "moduleMainBoard", isExported = true)
public class PMMainBoardModule {
    static {
        PaladinResources.record("a028dc729ca3bbdd5d68b897607f219b");
    }

    /**
     * Answers a script's request for MainBoard values by key and reports how long that took. get
     * builds most of the result synchronously in buildResult. If the key "cx" is requested,
     * getFingerprint fetches the bridge's fingerprint on an IO thread and adds it on the main
     * thread before the callback fires. On both paths the PageRecord is reported once, right after
     * completion.
     */
    @PCSBMethod
    public void get(final PicassoHost host, JSONObject arguments, final PicassoCallback callback) {
        // The timer starts before any lookup, and when the host implements IndexedProtocol the
        // page name becomes a GA key built from the host's page name and "getMainBoard".
        final PageRecord speedData = PageRecord.obtain("", 2).markStart();
        if (host instanceof IndexedProtocol) {
            speedData.setPage(PicassoGaHelper.buildGaKey(((IndexedProtocol) host).getPageName(), "getMainBoard"));
        }

        JSONArray jsonKeys = arguments.optJSONArray("keys");
        // "useStringNumber" defaults to false, so numbers keep their numeric type unless the
        // script asks otherwise.
        boolean useStringNumber = arguments.optBoolean("useStringNumber", false);
        final JSONObject jsonResult = buildResult(host, jsonKeys, useStringNumber, speedData);

        // "cx" is not read from MainBoard. The callback waits for the fingerprint and then fires
        // with the other keys plus cx.
        if (containCX(jsonKeys)) { // 需要补充一个指纹
            getFingerprint(host, new rx.functions.Action1<String>() {
                @Override
                public void call(String fp) {
                    try {
                        jsonResult.put("cx", fp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.onComplete(jsonResult);
                    // Both branches record the duration with the current time after completing, so
                    // the fingerprint wait counts toward the reported time.
                    speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).report();
                }
            });
        } else {
            callback.onComplete(jsonResult);
            speedData.putDuration(ShieldSpeedStep.SHIELD_STEP_FIRST.getStep(), System.currentTimeMillis()).report();
        }
    }

    /**
     * Returns true if any element of the array is the string "cx"; a null array gives false.
     */
    private static boolean containCX(JSONArray jsonKeys) {
        if (jsonKeys != null) {
            for (int i = 0; i < jsonKeys.length(); i++) {
                if ("cx".equals(jsonKeys.optString(i))) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Example: keys ["city","cx","lat"] with useStringNumber true, and MainBoard holding lat 31.2,
     * gives lat as the string "31.2" plus city, and records the keys param "city,cx,lat". A null
     * keys array returns an empty object and records no keys param.
     */
    private static JSONObject buildResult(PicassoHost host, JSONArray jsonKeys, boolean useStringNumber, PageRecord speedData) {
        JSONObject jsonResult = new JSONObject();
        if (jsonKeys == null) {
            return jsonResult;
        }

        StringBuilder keysBuilder = new StringBuilder();
        try {
            for (int i = 0; i < jsonKeys.length(); i++) {
                String key = jsonKeys.optString(i);

                keysBuilder.append(key).append(",");
                // "cx" still appears in the recorded keys but is never read from MainBoard.
                if ("cx".equals(key))
                    continue;

                Object value = MainBoard.getInstance().getData(key);
                if (useStringNumber && value instanceof Number) {
                    value = String.valueOf(value);
                }
                // org.json removes the mapping when the value is null, so keys without data are
                // absent from the result rather than present as null.
                jsonResult.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Trims the trailing comma; doing it in finally means the keys param is recorded even
            // after an exception.
            if (keysBuilder.length() > 0) {
                keysBuilder.setLength(keysBuilder.length() - 1);
            }
            speedData.putParam("keys", keysBuilder.toString());
        }


        return jsonResult;
    }

    /**
     * Runs fingerPrint on the IO scheduler and delivers it on the main thread. Any error,
     * including a failed IndexedProtocol cast inside map, is logged and passed on as null. The put
     * of a null "cx" then removes it, so the script still gets its other keys.
     */
    private static void getFingerprint(PicassoHost host, final rx.functions.Action1<String> action) {
        Observable.just(host).map(new Func1<PicassoHost, String>() {
            @Override
            public String call(PicassoHost host) {
                return ((IndexedProtocol) host).getBridge().fingerPrint();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(action, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                action.call(null);
            }
        });
    }
}
