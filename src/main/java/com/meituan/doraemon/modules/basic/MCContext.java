/*
 * Per-container context that passes environment, Android context, activity, argument factory and
 * JS event emission through to the wrapped IMCContext. On top of that it adds sandbox file layout,
 * per-user cache naming, API permission requests and lifecycle fan-out. Sandbox paths are built
 * from a root folder plus the filtered app id, the filtered user id and a child folder, and
 * builderFilePath rejects any result that resolves outside that base. The host is expected to call
 * onHostCreate before onHostDestroy. Create registers this context under its activity, starts the
 * event bridge and makes the temp folder; destroy undoes each of these and deletes temp files.
 */
package com.meituan.doraemon.modules.basic;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.MiniAppEviroment;
import com.meituan.doraemon.container.event.IMCEventHandle;
import com.meituan.doraemon.container.event.MCEmitEvent;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.permission.APIPermissionsManager;
import com.meituan.doraemon.permission.IPermissionCallback;
import com.meituan.doraemon.permission.MCPermissionManager;
import com.meituan.doraemon.storage.cache.MCCacheManager;
import com.meituan.doraemon.storage.file.MCFileOperate;
import com.meituan.doraemon.thread.MCThreadUtil;
import com.meituan.doraemon.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

@SuppressWarnings("all")
public class MCContext implements IContainerLifecycleEventListener, IMCContext {

    /**
     * Delegate for every IMCContext call; its app id and user id drive all path and cache-name
     * building below.
     */
    private final IMCContext mcContext;
    /**
     * A set ignores duplicate registrations, and iteration works on a snapshot, so a listener may
     * add or remove listeners during dispatch without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<IContainerLifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();

    /**
     * Created once in onHostCreate and unregistered and cleared in onHostDestroy, so a later
     * create builds a fresh one.
     */
    private MCEmitEvent mcEmitEvent;
    /**
     * Built by the first permission request and torn down in onHostDestroy.
     */
    private APIPermissionsManager apiPermissionsManager;

    /**
     * Used both as the root folder name under the storage roots and as the first segment of cache
     * channel names.
     */
    public static final String DORAEMON = "doraemon";

    /**
     * 缓存文件的路径。
     */
    public static final String CACHE_FILE_PATH = "cache";
    /**
     * 临时沙箱文件路径。
     */
    public static final String TEMP_FILE_PATH = "temp";
    /**
     * 用户沙箱路径。
     */
    public static final String USER_FILE_PATH = "user";
    /**
     * 沙箱文件与本地文件的分割符号。
     */
    public static final String FILE_SCHEME = "file://";
    /**
     * 沙箱文件分割符号。
     */
    public static final String SANDBOX_FILE_SCHEME = "mcfile://";
    /**
     * 沙箱文件临时文件分割符号。
     */
    public static final String SANDBOX_TEMP_FILE_SCHEME = "mctempfile://";

    //文件路径名称过滤
    public static final String FILTER_FILE_NAME = "[\\s\\\\/:\\*\\?\\\"<>\\|]";
    /*
    * 用户存储名称+js文件。
    */
    private final static String JS_CACHE_NAME_PREFIX = "js";

    /* 权限缓存 */
    private final static String PERMISSION_CACHE_NAME_PREFIX = "permission";

    static {
        b.a("b8069a4263dc110bb9c4bb075e94e2a9");
    }

    public MCContext(@NonNull IMCContext container) {
        mcContext = container;
    }

    @Override
    public MiniAppEviroment getMiniAppEvn() {
        return mcContext.getMiniAppEvn();
    }

    @Override
    public Context getContext() {
        return mcContext.getContext();
    }

    @Override
    public Activity getActivity() {
        return mcContext.getActivity();
    }

    @Override
    public IModuleMethodArgumentFactory getModuleArgumentFactory() {
        return mcContext.getModuleArgumentFactory();
    }

    @Override
    public boolean emitEventMessageToJS(String eventName, IModuleMethodArgumentMap eventObj) {
        return mcContext.emitEventMessageToJS(eventName, eventObj);
    }

    /**
     * Null is ignored; adding a listener already present has no effect.
     */
    public void addLifecycleEventListener(IContainerLifecycleEventListener listener) {
        if (listener != null) {
            mLifecycleEventListeners.add(listener);
        }
    }

    public void removeLifecycleEventListener(IContainerLifecycleEventListener listener) {
        if (listener != null) {
            mLifecycleEventListeners.remove(listener);
        }
    }

    /**
     * The channel is per app and per user, e.g. "doraemon_js_app1_u1", so users of the same mini
     * app get separate JS caches.
     */
    public MCCacheManager getCacheManager() {
        return MCCacheManager.instance(this.getCacheChannelName(JS_CACHE_NAME_PREFIX));
    }
    public String getPermissionCacheName() {
        return this.getCacheChannelName(PERMISSION_CACHE_NAME_PREFIX);
    }
    /**
     * Returns null if either id is missing. Both ids are stripped of characters matched by
     * FILTER_FILE_NAME (whitespace and \ / : * ? " < > |), e.g. app "my app", user "u:1", prefix
     * "permission" gives "doraemon_permission_myapp_u1".
     */
    private String getCacheChannelName(String fileName){
        String appId = getMiniAppEvn().getMiniAppId();
        String usderId = getMiniAppEvn().getUserId();
        if(appId == null || usderId == null){
            return null;
        }
        StringBuilder builder = new StringBuilder(DORAEMON);
        if (fileName != null) {
            builder.append("_").append(fileName);
        }
        builder.append("_").append(appId.replaceAll(FILTER_FILE_NAME, ""))
                .append("_").append(usderId.replaceAll(FILTER_FILE_NAME, ""));
        return builder.toString();
    }
    /**
     * 清除当前用户信息 诸如：JS缓存，权限缓存，用户沙箱文件
     *
     * @return 始终返回 true
     */
    public boolean clearStorageResource() {
        // Clears the JS cache channel, then the permission cache channel, then the user's sandbox
        // folders; the result is true whatever these calls do.
        getCacheManager().clearStorage();
        MCCacheManager.instance(getPermissionCacheName()).clearStorage();
        deleteUserSandbox();
        return true;
    }

    /**
     * 异步清除用户临时缓存文件信息
     */
    public boolean clearUserSandboxTempFile() {
        // The path is resolved on the calling thread before posting, so the background delete uses
        // the ids current at call time.
        final String tempPath = getTempFilePath(null);
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCFileOperate.delete(tempPath);
            }
        });
        return true;
    }

    /**
     * 异步创建用户临时缓存文件目录
     */
    public boolean createUserSandboxTempFile() {
        final String tempPath = getTempFilePath(null);
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCFileOperate.mkdir(tempPath, true);
            }
        });
        return true;
    }

    /**
     * 创建APP的应用沙箱目录
     *
     * @return 是否创建成功
     */
    public boolean createMiniAPPSandbox() {
        return MCFileOperate.mkdir(getMiniAppFilePath(), true);
    }

    /**
     * 创建用户的用户沙箱目录
     *
     * @return 是否创建成功
     */
    public boolean createUserSandbox() {
        return MCFileOperate.mkdir(getUserFilePath(null), true);
    }

    /**
     * 删除APP的应用沙箱目录
     *
     * @return 是否删除成功
     */
    public boolean deleteMiniAPPSandbox() {
        return MCFileOperate.delete(getMiniAppFilePath());
    }

    /**
     * 删除用户的用户沙箱目录，包含临时目录和缓存目录
     *
     * @return 是否全部删除成功
     */
    public boolean deleteUserSandbox() {
        // Single & is used so all three deletes run even when an earlier one returns false; the
        // result is true only if all succeed.
        return MCFileOperate.delete(getTempFilePath(null)) &
                MCFileOperate.delete(getCacheFilePath(null)) &
                MCFileOperate.delete(getUserFilePath(null));
    }

    /**
     * App and user folders hang off this root, while temp and cache folders hang off the cache
     * root below.
     */
    private String getRootFilePath() {
        return FileUtils.getFolderPath(getContext(), DORAEMON);
    }

    private String getRootCacheFilePath() {
        return FileUtils.getCacheFolderPath(getContext(), DORAEMON);
    }

    private String getInternalRootFilePath(){
        // Goes straight to the app's internal files directory plus "/doraemon", without going
        // through FileUtils.
        return getContext().getFilesDir()+File.separator+DORAEMON;
    }

    private String getMiniAppFilePath() {
        String appId = getMiniAppEvn().getMiniAppId();
        if (appId == null) {
            return null;
        }
        // Gives root/appId with no user or child folder, the parent of every user folder of this
        // app.
        return builderFilePath(getRootFilePath(), appId, null, null, null);
    }

    /**
     * 小程序在应用内部存储中的目录路径
     */
    public String getMiniAppInternalFilePath(){
        String appId = getMiniAppEvn().getMiniAppId();
        if (appId == null) {
            return null;
        }

        // Built by plain concatenation, so unlike builderFilePath it does not check that the
        // result stays inside the root.
        return getInternalRootFilePath()+File.separator+appId.replaceAll(FILTER_FILE_NAME, "");
    }

    public String getUserFilePath(String url) {
        String appId = getMiniAppEvn().getMiniAppId();
        String userId = getMiniAppEvn().getUserId();
        if (appId == null || userId == null) {
            return null;
        }
        // Layout is root/appId/userId/user[/url]; a null url returns the user folder itself.
        return builderFilePath(getRootFilePath(), appId, userId, USER_FILE_PATH, url);
    }

    public String getTempFilePath(String path) {
        String appId = getMiniAppEvn().getMiniAppId();
        String userId = getMiniAppEvn().getUserId();
        if (appId == null || userId == null) {
            return null;
        }
        // Same shape as the user path but under the cache root, ending in temp.
        return builderFilePath(getRootCacheFilePath(), appId, userId, TEMP_FILE_PATH, path);
    }

    public String getCacheFilePath(String path) {
        String appId = getMiniAppEvn().getMiniAppId();
        String userId = getMiniAppEvn().getUserId();
        if (appId == null || userId == null) {
            return null;
        }
        return builderFilePath(getRootCacheFilePath(), appId, userId, CACHE_FILE_PATH, path);
    }

    /**
     * 转换文件为沙箱文件
     *
     * @param path 文件路径
     * @return 返回沙箱路径
     */
    public String filePathTranslateToSandBoxPath(String path) {
        if (path != null && getUserFilePath(null) != null) {
            if (path.startsWith(getUserFilePath(null))) {
                String temp = path.substring(getUserFilePath(null).length());
                return SANDBOX_FILE_SCHEME + ((temp.startsWith(File.separator)) ? temp.substring(1) : temp);
            } else if (path.startsWith(getCacheFilePath(null))) {
                String temp = path.substring(getCacheFilePath(null).length());
                return SANDBOX_TEMP_FILE_SCHEME + ((temp.startsWith(File.separator)) ? temp.substring(1) : temp);
            }
        }
        return null;
    }

    private String builderFilePath(@NonNull String root, String appId, String usurId, String childFolderName, String path) {
        StringBuilder builder = new StringBuilder(root);
        if (appId != null) {
            builder.append(File.separator).append(appId.replaceAll(FILTER_FILE_NAME, ""));
        }
        if (usurId != null) {
            builder.append(File.separator).append(usurId.replaceAll(FILTER_FILE_NAME, ""));
        }
        if (childFolderName != null) {
            builder.append(File.separator).append(childFolderName);
        }
        if (path != null) {
            // Captured before path is appended so the containment check compares against the
            // folder the caller asked for.
            String basePath = builder.toString();
            if (path.startsWith(SANDBOX_FILE_SCHEME)) {
                builder.append(File.separator).append(path.substring(SANDBOX_FILE_SCHEME.length()));
            } else if (path.startsWith(SANDBOX_TEMP_FILE_SCHEME)) {
                builder.append(File.separator).append(path.substring(SANDBOX_TEMP_FILE_SCHEME.length()));
            } else {
                // A path already starting with the base is cut back to its remainder, so passing a
                // full path does not double the base.
                String parentPath = builder.toString();
                if (path.startsWith(parentPath)) {
                    path = path.substring(parentPath.length());
                }
                // A remainder with no leading separator gets one, so "a.txt" and "/a.txt" give the
                // same result.
                if (!path.startsWith(File.separator)) {
                    builder.append(File.separator);
                }
                builder.append(path);
            }
            // Any path that resolves outside the base, e.g. "../other", makes the whole call
            // return null instead of a path.
            if (!isInsideFolder(basePath, builder.toString())) {
                return null;
            }
        }
        return builder.toString();
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test.
     */
    private static boolean isInsideFolder(String base, String target) {
        try {
            String baseCanonical = new File(base).getCanonicalPath();
            String targetCanonical = new File(target).getCanonicalPath();
            // Matching against base plus a separator keeps a sibling such as /r/user2 from
            // counting as inside /r/user.
            String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
            return targetCanonical.equals(baseCanonical) || targetCanonical.startsWith(prefix);
        } catch (IOException e) {
            // If either path cannot be resolved, the target is treated as outside, and
            // builderFilePath returns null.
            return false;
        }
    }

    /**
     * 获取小程序权限.
     * @param method 小程序的API名称
     * @param scopes 小程序scope列表
     */
    public void requestAPIPermissons(final String method, final String scopes[], @NonNull final IPermissionCallback callback) {
        // Creation, registration with the activity and the request all happen inside one posted
        // runnable, so the manager is registered before its first request and then reused.
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (apiPermissionsManager == null) {
                    apiPermissionsManager = new APIPermissionsManager(MCContext.this);
                    MCPermissionManager.instance().register(getActivity(), apiPermissionsManager);
                }

                apiPermissionsManager.requestAPIPermissons(getActivity(), method, scopes, callback);
            }
        });
    }


    @UiThread
    @Override
    public void onHostCreate() {
        // Makes this context findable by its activity until onHostDestroy removes it.
        MCContextManager.instance().put(getActivity(), this);

        //这里如果丢消息该怎么办？
        if(mcEmitEvent == null) {
            // Events received for this app id are turned into an argument map and sent to JS under
            // the same event name.
            mcEmitEvent = new MCEmitEvent(getMiniAppEvn().getMiniAppId(), new IMCEventHandle() {
                @Override
                public void process(String name, Map<String, Object> data) {
                    IModuleMethodArgumentMap m = getModuleArgumentFactory().createMethodArgumentMapInstance();
                    // Null data still emits the event, with an empty map.
                    if (data != null) {
                        m.append(new JSONObject(data));
                    }
                    emitEventMessageToJS(name, m);
                }
            });
            mcEmitEvent.registerReceiver();
        }

        // Each listener runs in its own try, so a RuntimeException from one is logged and the rest
        // are still called.
        for (IContainerLifecycleEventListener listener : mLifecycleEventListeners) {
            try {
                listener.onHostCreate();
            } catch (RuntimeException e) {
                MCLog.codeLog("MCContext", new Throwable("onHostCreate"));
            }
        }

        // Runs after listeners, posting the temp folder creation off the calling thread.
        createUserSandboxTempFile();
    }

    @UiThread
    @Override
    public void onHostResume() {
        for (IContainerLifecycleEventListener listener : mLifecycleEventListeners) {
            try {
                listener.onHostResume();
            } catch (RuntimeException e) {
                MCLog.codeLog("MCContext", new Throwable("onHostResume"));
            }
        }
    }

    @UiThread
    @Override
    public void onHostPause() {
        for (IContainerLifecycleEventListener listener : mLifecycleEventListeners) {
            try {
                listener.onHostPause();
            } catch (RuntimeException e) {
                MCLog.codeLog("MCContext", new Throwable("onHostPause"));
            }
        }
    }

    @UiThread
    @Override
    public void onHostDestroy() {
        for (IContainerLifecycleEventListener listener : mLifecycleEventListeners) {
            try {
                listener.onHostDestroy();
            } catch (RuntimeException e) {
                MCLog.codeLog("MCContext", new Throwable("onHostDestroy"));
            }
        }

        // Temp files of this user are deleted in the background as the host goes away.
        clearUserSandboxTempFile();
        if(mcEmitEvent != null) {
            mcEmitEvent.unregisterReceiver();
            mcEmitEvent = null;
        }

        if (apiPermissionsManager != null) {
            // Unregistered against the same activity used at registration, before the manager
            // itself is shut down.
            MCPermissionManager.instance().unregister(getActivity());
            apiPermissionsManager.onDestory();
            apiPermissionsManager = null;
        }

        // Removal is last, so the registry still maps the activity to this context while the steps
        // above run.
        MCContextManager.instance().remove(getActivity());
    }
}
