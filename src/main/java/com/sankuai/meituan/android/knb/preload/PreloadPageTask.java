/*
 * Drives one preloaded page up through its config levels, one level per step, until it reaches the
 * target level. run starts the next level. With no page yet, it creates one whose load callback
 * injects the preload script only when that level is 0. With an existing page, it injects the next
 * level's script directly. Either way it then listens for preload messages. A code-0 reply
 * matching the current level and name advances one more level, or, at the target, stores the page
 * and level on the item and reports success. Any other code stops listening, destroys the page
 * outside debug mode and reports an error.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.OnMessageReceiveListener;
import com.sankuai.meituan.android.knb.util.EnvUtil;

import java.util.List;

import org.json.JSONObject;

class PreloadPageTask implements OnMessageReceiveListener, Runnable {

    //当前已加载的优先级
    int curLevel;

    //目标优先级
    int level;

    //预加载Item扩展
    PreloadItemExt preloadItem;

    //预加载Page
    KNBWebCompat webCompat;

    //所有优先级的name
    List<String> preloadNames;

    //相关优先级的item
    List<PreloadEntity.PreloadConfigItem> relPreloadConfigItemList;

    //最后一个优先级的name
    String name;

    //回调
    PreloadWebViewManager.PreloadConfigCallback callback;

    //关联上下文
    Context context;

    static {
        b.a("aeffbae0e7b8133f9fdfccbefdce4296");
    }

    PreloadPageTask(PreloadWebViewManager.PreloadConfigCallback cb, Context ctx, int cl, int l, PreloadItemExt pi) {
        this.callback = cb;
        this.context = ctx;
        this.level = l;
        this.curLevel = cl;
        this.preloadItem = pi;
        this.webCompat = preloadItem != null ? preloadItem.page : null;
        // pi must be non-null, because its names and configItems are read directly.
        this.preloadNames = pi.names;
        this.relPreloadConfigItemList = pi.configItems;
        this.name = PreloadWebViewManager.getInstance().getLastItem(preloadNames);
    }

    @Override
    public void run() {
        //回调当前级的name，后续发出的message以此字段作为唯一标识
        int nextLevel = curLevel + 1;
        // Does nothing once curLevel is the last configured level. For example, with three config
        // items, curLevel 0 runs level 1, while curLevel 2 does nothing.
        if (nextLevel < relPreloadConfigItemList.size()) {
            final PreloadEntity.PreloadConfigItem item = relPreloadConfigItemList.get(nextLevel);
            // curLevel advances before any script runs, so doNext matches the coming reply against
            // this new level.
            curLevel = nextLevel;
            if (webCompat == null) {
                String name = item.name;
                webCompat = PreloadWebViewManager.getInstance().preloadWebViewPage(context, name, preloadItem != null ? preloadItem.querys : null, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (EnvUtil.self().debugTitans()) {
                            Log.e("Preload", String.format("executePreloadJS console curLevel:%d,name:%s", curLevel, item.name));
                        }
                        // Reads the field curLevel when the page reports back, so the level-0
                        // script is injected here only for a page started at level 0.
                        if (curLevel == 0) {
                            executePreloadJS(curLevel, item.name, item.content);
                        }
                    }
                });
                // A page that could not be created ends the task with an error and with no
                // listener registered.
                if (webCompat == null) {
                    if (callback != null) {
                        callback.onError("page init failed ");
                    }
                    return;
                }
            } else {
                if (EnvUtil.self().debugTitans()) {
                    Log.e("Preload", String.format("upgrade level:%d,nextLevel:%d,name:%s,content:%s", level, nextLevel, item.name, item.content.toString()));
                }
                executePreloadJS(nextLevel, item.name, item.content);//升级预加载信息
            }
            // Replies of type preload then reach doNext through onMessageReceive.
            webCompat.registerMessageReceiverListener(this);
        }
    }

    private void executePreloadJS(int nextLevel, String name, JSONObject content) {
        // Example: level 1, name a and content {} give
        // javascript:window.TitansLoader.invokePreload(1, 'a', {});
        String preloadPageConfigJs = String.format("javascript:window.TitansLoader.invokePreload(%d, '%s', %s);", nextLevel, name, content.toString());
        webCompat.getWebHandler().loadJs(preloadPageConfigJs);
    }

    void doNext(int respLevel, String respName, int respCode) {
        //防止程序中残留的component对上级页面的回调影响本页面的逻辑
        if (respLevel == curLevel && TextUtils.equals(respName, relPreloadConfigItemList.get(curLevel).name)) {
            if (EnvUtil.self().debugTitans()) {
                Log.e("Preload", String.format("console level:%d,code:%d,name:%s", respLevel, respCode, respName));
            }
            //0 表示成功
            if (respCode == 0) {
                //respLevel为最大优先级,最大优先级预加载成功后调用callback
                if (curLevel == level) {
                    // The page and the reached level are written back to the item before success
                    // is reported, and then listening stops.
                    preloadItem.page = webCompat;
                    preloadItem.level = level;
                    if (callback != null) {
                        callback.onSuccess(preloadItem);
                    }
                    webCompat.unregisterMessageReceiverListener(this);
                } else if (curLevel < level) {
                    // Steps one level at a time. For example, with curLevel 0 and level 2, level 1
                    // is injected now and level 2 after the next success reply. A curLevel above
                    // level does nothing.
                    int nextLevel = curLevel + 1;
                    PreloadEntity.PreloadConfigItem nextItem = relPreloadConfigItemList.get(nextLevel);
                    if (EnvUtil.self().debugTitans()) {
                        Log.e("Preload", String.format("will load js console nextLevel:%d,content:%s,name:%s", nextLevel, nextItem.content.toString(), nextItem.name));
                    }
                    executePreloadJS(nextLevel, nextItem.name, nextItem.content);
                    curLevel = nextLevel;
                }
            } else {
                // Any nonzero code at the current level stops listening before the page is torn
                // down.
                webCompat.unregisterMessageReceiverListener(this);
                if (!EnvUtil.self().debugTitans()) {
                    //调试模式下不销毁页面
                    PreloadWebViewManager.getInstance().destroyPreloadWebViewPage(webCompat);
                }
                if (callback != null) {
                    callback.onError("js error code=" + respCode);
                }
            }
        }
    }

    @Override
    public void onMessageReceive(JSONObject msg) {
        // Missing fields read as 0 or as an empty string, so a reply without a code counts as
        // success at level 0.
        doNext(msg.optInt("level"), msg.optString("name"), msg.optInt("code"));
    }

    @Override
    public String messageType() {
        return "preload";
    }
}
