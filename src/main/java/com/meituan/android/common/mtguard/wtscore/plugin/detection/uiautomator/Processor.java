/*
 * Walks the views under a given root view, or under an activity's decor view. For each collected
 * view it asks the native side for its current touch listener, wraps that listener in an
 * OnTouchListenerProxy, and hands the proxy back through the UI_PROXY check.
 * getUiAutomatorClickCount reads a count through the UI_COUNT check and returns 0 when the native
 * reply is null.
 */
package com.meituan.android.common.mtguard.wtscore.plugin.detection.uiautomator;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.common.mtguard.wtscore.plugin.detection.Env;
import com.meituan.android.common.mtguard.wtscore.plugin.detection.EnvCheck;

import java.util.ArrayList;
import java.util.List;

public class Processor {

    public static void uiAutomatorDetection(View rootView){
        addToWatch(rootView);
    }

    public static void uiAutomatorDetection(Activity activity){
        addToWatch(activity);
    }


    public static int getUiAutomatorClickCount(){
        // An empty params array still takes the params branch in EnvCheck, so the command sent is
        // just {27}.
        Object[] ret = EnvCheck.checkEnvWithParams(Env.UI_COUNT, new Object[]{});
        return ret!=null?(int)ret[0]:0;
    }

    /*=============================================Private flow===================================================*/
    private static List<View> getAllChildViews(View view) {
        List<View> allChildren = new ArrayList<>();
        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for(int i = 0; i < viewGroup.getChildCount(); ++i) {
                View child = viewGroup.getChildAt(i);
                // Groups are added here and leaves are added by the recursive call's else branch,
                // so each descendant appears exactly once.
                if(child instanceof ViewGroup) {
                    allChildren.add(child);
                }
                allChildren.addAll(getAllChildViews(child));
            }
        } else {
            allChildren.add(view);
        }
        return allChildren;
    }


    private static List<View> getAllChildViews(Activity activity) {
        // Starting from the decor view covers the whole window.
        View view = activity.getWindow().getDecorView();
        return getAllChildViews(view);
    }

    private static void watch(View view){
        Object[] ret0 = EnvCheck.checkEnvWithParams(Env.UI_GET_LISTENER, new Object[]{view});
        // With a null native reply, the view is left without a proxy.
        if (ret0 == null)
            return;
        OnTouchListenerProxy proxy = new OnTouchListenerProxy();
        // ret0[0] may be null. The proxy is handed this listener before it is passed to UI_PROXY.
        View.OnTouchListener originListener = (View.OnTouchListener) ret0[0];
        proxy.setOnTouchListener(originListener);
        EnvCheck.checkEnvWithParams(Env.UI_PROXY,new Object[]{view, proxy});
    }

    private static void addToWatch(View rootView){
        // A null root is skipped silently; the Activity overload does the same for a null
        // activity.
        if(rootView == null)
            return;
        List<View> allViews = getAllChildViews(rootView);
        for(View v:allViews){
            watch(v);
        }
    }

    private static void addToWatch(Activity activity){
        if (activity == null){
            return;
        }
        List<View> allViews = getAllChildViews(activity);
        for(View v:allViews){
            watch(v);
        }
    }
}
