/*
 * Tracks open web activities by normalized URL so that a page opened with singleton=1 closes
 * earlier live activities showing the same URL. register adds a record and then checks the new
 * activity's intent, and unregister removes the newest record for an activity. Records hold
 * activities through weak references, and init runs each service loaded for PaddingHolder at most
 * once.
 */
package com.sankuai.meituan.android.knb;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.sankuai.meituan.android.knb.util.UriParamParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * KNB管理了打开的WebActivity对应的跳转URL
 * 对于singleton=1的需要单例运行的WebActivity
 * 我们通过管理URL跳转关系也就是记录一个栈的方式来管理哪个Activity需要销毁
 * 对于Native我们管理了WeakReference也就是弱引用
 * 他的好处是如果Activity销毁后,弱引用会自动回收
 */
public class KnbRouterManager {

    static {
        com.meituan.android.paladin.b.a("3e97c25b498bdfd39680630a185dfb54");
    }
    private boolean initialized = false;
    private static String TAG = KnbRouterManager.class.getSimpleName();
    /**
     * Kept in registration order, so the end of the list holds the newest record.
     */
    List<ActivityRecord> records = new ArrayList<>(2);

    public static KnbRouterManager getInstance() {

        return SingletonHolder.INSTANCE;
    }

    public void init(Context c) {
        // The flag is set under the class lock before any service runs, so a second or concurrent
        // call returns at once, even if the first call's services later fail.
        synchronized(KnbRouterManager.class) {
            if (initialized) {
                return;
            }
            initialized = true;
        }

        try {
            List<PaddingHolder> services = com.sankuai.meituan.serviceloader.ServiceLoader.loadServices(PaddingHolder.class, "");
            if (services != null) {
                for (PaddingHolder s : services) {
                    try {
                        // Each service is guarded on its own, so one failing service does not stop
                        // the rest.
                        s.init(c);
                    } catch (Throwable e) {
                        if (KNBDebugHelper.isDebug()) {
                            Log.e(TAG, "error " + s);
                        }
                    }
                }
            }

        } catch (Exception e) {
            if (KNBDebugHelper.isDebug()) {
                Log.e(TAG, "KNBRouterManager init error");
            }
        }
    }



    class ActivityRecord {
        ActivityRecord(String url, Activity activity) {
            // The URL is stored in the form UriParamParser produces, and finishSingletonActivities
            // compares against that same form.
            this.url = UriParamParser.parse(url);
            activityRef = new WeakReference<>(activity);
        }

        WeakReference<Activity> activityRef;//弱引用避免内存泄漏
        String url;
    }

    public void register(String url, Activity activity) {
        ActivityRecord record = new ActivityRecord(url, activity);
        records.add(record);

        // 判断是否需要销毁前面的其他Activity
        finishSingletonActivities(url, activity);
    }

    public void unregister(Activity activity) {
        // Searches from the newest record, so if one activity was registered twice, only its
        // latest record is removed.
        for(int i = records.size() - 1; i >= 0; i--) {
            ActivityRecord r = records.get(i);
            if (r != null && r.activityRef != null && r.activityRef.get() == activity) {
                records.remove(i);//有了记录就删除记录
                break;
            }
        }
    }

    private void finishSingletonActivities(String url, Activity activity) {
        // The singleton flag is read from the new activity's intent data, not from the url
        // argument. If there is no data, nothing is finished.
        Uri uri = activity.getIntent().getData();
        if (uri == null) {
            return;
        }

        // 判断是否需要销毁前面已经打开的相同页面
        String singleton = uri.getQueryParameter("singleton");
        // Only the exact value "1" counts; for example, singleton=true does not.
        if (TextUtils.equals("1", singleton)) {
            int s = records.size();
            //遍历路由管理器所有的记录
            String val = UriParamParser.parse(url);
            for(int i = s - 1; i >= 0; i--) {
                ActivityRecord r = records.get(i);
                if (r != null && TextUtils.equals(r.url, val) && r.activityRef != null) {
                    Activity ac = r.activityRef.get();
                    // The new activity was just added to records, so it matches its own URL and is
                    // skipped here. References whose activity was collected return null and are
                    // skipped as well.
                    if (ac != null && ac != activity) {
                        ac.finish();
                    }
                }
            }
        }
    }

    /**
     * 单例模式
     */
    private static class SingletonHolder {
        private static KnbRouterManager INSTANCE = new KnbRouterManager();
    }

    private KnbRouterManager() {}
}
