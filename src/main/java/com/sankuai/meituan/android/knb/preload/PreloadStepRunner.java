/*
 * Drives one preloaded page up a config chain, one level at a time. run takes the next chain
 * entry. With no page yet, it creates one using the level 0 entry's name as the URL and fires that
 * level's JavaScript once the page finishes loading. With an existing page, it fires the next
 * level's JavaScript at once. Each reply from the page either advances the chain, finishes by
 * filling in the item and reporting success, or, on a non-zero code, tears the page down and
 * reports an error. currentLevel is shared by run, the page callback and the replies.
 */
package com.sankuai.meituan.android.knb.preload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.knb.KnbDelegate;
import com.sankuai.meituan.android.knb.listener.ModifyContract;
import com.sankuai.meituan.android.knb.util.DebugSwitch;

import java.util.List;

import org.json.JSONObject;

/**
 * @description: exec preload actions, create webview -> load events -> call js
 */

class PreloadStepRunner implements ModifyContract, Runnable {
    static {
        PaladinResources.register("aeffbae0e7b8133f9fdfccbefdce4296");
    }

    int targetLevel;
    List<PreloadEntity.ConfigItem> items;
    List<String> names;
    KnbDelegate webView;
    /**
     * currentLevel is the chain index of the last level whose JavaScript was started, and -1 means
     * nothing has started. The chain index doubles as the level number, so items must start at
     * level 0.
     */
    int currentLevel;
    PreloadCacheItem item;
    Preloader.PreloadCallback callback;
    String key;
    Context context;

    PreloadStepRunner(Preloader.PreloadCallback callback, Context context, int currentLevel, int targetLevel, PreloadCacheItem item) {
        this.callback = callback;
        this.context = context;
        this.targetLevel = targetLevel;
        this.currentLevel = currentLevel;
        this.item = item;
        // An existing page means an upgrade; a null page makes run create one.
        webView = this.item != null ? this.item.webView : null;
        names = item.names;
        items = item.items;
        key = Preloader.getInstance().keyOf(names);
    }

    @Override
    public void run() {
        int nextLevel = currentLevel + 1;
        // When the chain has no entry past currentLevel, run does nothing and the callback is not
        // called.
        if (nextLevel < items.size()) {
            final PreloadEntity.ConfigItem configItem = items.get(nextLevel);
            currentLevel = nextLevel;
            if (webView == null) {
                //create webView
                webView = Preloader.getInstance().createPreloadPage(context, configItem.name, item != null ? item.extras : null, new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        // Fires for each page load that ends on a new URL. The level check below
                        // stops a later navigation from restarting the chain once it has moved
                        // past level 0.
                        executePreloadJS((String) value);
                    }

                    public void executePreloadJS(String url) {
                        if (DebugSwitch.getInstance().isDebug()) {
                            Log.e("Preload", String.format("executePreloadJS console curLevel:%d,name:%s", currentLevel, configItem.name));
                        }
                        //load level0 js immediately
                        if (currentLevel == 0) {
                            invokeJs(currentLevel, configItem.name, configItem.content);
                        }
                    }
                });
                // createPreloadPage returns null for an unparsable or opaque URL.
                if (webView == null) {
                    if (callback != null) {
                        callback.onError("page init failed ");
                    }
                    return;
                }
            } else {
                if (DebugSwitch.getInstance().isDebug()) {
                    Log.e("Preload", String.format("upgrade level:%d,nextLevel:%d,name:%s,content:%s", targetLevel, nextLevel, configItem.name, configItem.content.toString()));
                }
                //call js
                invokeJs(nextLevel, configItem.name, configItem.content);
            }
            // Replies from the page reach onMessage only after this registration.
            webView.addListener(this);
        }
    }

    private void invokeJs(int level, String name, JSONObject config) {
        // Example: level 1, name b and config {"x":1} give
        // javascript:window.TitansLoader.invokePreload(1, 'b', {"x":1}); the config is inserted as
        // a raw object literal.
        String preloadMethod = String.format("javascript:window.TitansLoader.invokePreload(%d, '%s', %s);", level, name, config.toString());
        webView.getWebViewController().loadUrl(preloadMethod);
    }

    void onLevelResult(int level, String name, int code) {
        // Replies for any other level or name are ignored, so stale or unrelated messages cannot
        // move the chain.
        if (level == currentLevel && TextUtils.equals(name, items.get(currentLevel).name)) {
            if (DebugSwitch.getInstance().isDebug()) {
                Log.e("Preload", String.format("console level:%d,code:%d,name:%s", level, code, name));
            }
            if (code == 0) {
                // The page and the target level are written back to the item only here, and then
                // the runner stops listening.
                if (currentLevel == targetLevel) {
                    item.webView = webView;
                    item.level = targetLevel;
                    if (callback != null) {
                        callback.onSuccess(item);
                    }
                    webView.removeListener(this);
                } else {
                    if (currentLevel < targetLevel) {
                        // Example: with target 2, a level 0 reply with code 0 starts level 1 and
                        // sets currentLevel to 1, and the level 1 reply then starts level 2.
                        int next = currentLevel + 1;
                        PreloadEntity.ConfigItem nextItem = items.get(next);
                        if (DebugSwitch.getInstance().isDebug()) {
                            Log.e("Preload", String.format("will load js console nextLevel:%d,content:%s,name:%s", next, nextItem.content.toString(), nextItem.name));
                        }
                        invokeJs(next, nextItem.name, nextItem.content);
                        currentLevel = next;
                    }
                }
            } else {
                webView.removeListener(this);
                //release webView
                if (!DebugSwitch.getInstance().isDebug()) {
                    // In debug builds the failed page is kept instead of destroyed.
                    Preloader.getInstance().destroyWebView(webView);
                }
                if (callback != null) {
                    callback.onError("js error code=" + code);
                }
            }
        }
    }

    @Override
    public void onMessage(JSONObject params) {
        // Missing keys read as 0 or an empty string, so a reply without a code counts as success
        // if its level and name match.
        onLevelResult(params.optInt("level"), params.optString("name"), params.optInt("code"));
    }

    @Override
    public String getName() {
        return "preload";
    }
}
