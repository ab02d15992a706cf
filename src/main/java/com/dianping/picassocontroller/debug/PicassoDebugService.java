/*
 * Reports whether Picasso debug mode is on and turns file-change messages from DebugManager into
 * PicassoDebugData objects. One shared instance is created through a holder class on the first
 * getInstance call. Callers subscribe to getDebugSingal to receive each pushed file as an agent
 * name, JS data and project name.
 */
package com.dianping.picassocontroller.debug;

import android.content.Context;

import com.dianping.picasso.PicassoManager;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

@Deprecated
public class PicassoDebugService {
    static {
        b.a("e6e6c9b1c9410e6d963b89c6426fb99d");
    }

    private PicassoDebugService() {
    }

    public static PicassoDebugService getInstance(Context context) {
        return Inner.instance;
    }

    /**
     * The JVM initializes this holder, and so builds the instance, only when getInstance first
     * reads the field, and class initialization is thread-safe.
     */
    private static class Inner {
        private static PicassoDebugService instance = new PicassoDebugService();
    }

    public boolean getIsPicassoDebug() {
        return PicassoManager.isDebugMode();
    }

    public Observable<PicassoDebugData> getDebugSingal() {
        return DebugManager.getInstance().getFileChangeObservable().map(new Func1<JSONObject, PicassoDebugData>() {
            @Override
            public PicassoDebugData call(JSONObject jsonObject) {
                PicassoDebugData data = new PicassoDebugData();
                data.agentName = jsonObject.optString("layoutFileName");
                data.jsData = jsonObject.optString("content");
                data.projectName = jsonObject.optString("projectName");
                return data;
            }
        });
    }
}
