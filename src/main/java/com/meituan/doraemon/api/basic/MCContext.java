package com.meituan.doraemon.api.basic;

import com.meituan.doraemon.modules.basic.IContainerLifecycleEventListener;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.event.IMCEventHandle;
import com.meituan.doraemon.api.event.MCEmitEvent;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.permission.APIPermissionsManager;
import com.meituan.doraemon.api.permission.IPermissionCallback;
import com.meituan.doraemon.api.permission.MCPermissionManager;
import com.meituan.doraemon.api.storage.cache.IShareStorage;
import com.meituan.doraemon.api.storage.cache.MCCacheManager;
import com.meituan.doraemon.api.storage.cache.MCShareCacheManager;
import com.meituan.doraemon.api.storage.file.MCFileOperate;
import com.meituan.doraemon.api.thread.MCThreadUtil;
import com.meituan.doraemon.api.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class MCContext implements IContainerLifecycleEventListener, IMCContext {
    public static final String CACHE_FILE_PATH = "cache";
    public static final String DORAEMON = "doraemon";
    public static final String FILE_SCHEME = "file://";
    /**
     * Regex character class matching whitespace, backslash, slash, colon, asterisk, question mark,
     * double quote, angle brackets and pipe; ids are passed through replaceAll with it, so "my
     * app/1" becomes "myapp1".
     */
    public static final String FILTER_FILE_NAME = "[\\s\\\\/:\\*\\?\\\"<>\\|]";

    private static final String JS_CACHE_NAME_PREFIX = "js";
    private static final String PERMISSION_CACHE_NAME_PREFIX = "permission";
    public static final String SANDBOX_FILE_SCHEME = "mcfile://";
    public static final String SANDBOX_TEMP_FILE_SCHEME = "mctempfile://";
    public static final String TEMP_FILE_PATH = "temp";
    public static final String USER_FILE_PATH = "user";

    /**
     * Copy-on-write lets a listener add or remove listeners while a lifecycle callback is
     * iterating, and the set ignores duplicate registrations.
     */
    private final CopyOnWriteArraySet<IContainerLifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();
    /**
     * Host-side delegate that every IMCContext query is forwarded to.
     */
    private final IMCContext mcContext;
    /**
     * Created lazily on the UI thread by requestAPIPermissons and released in onHostDestroy.
     */
    private APIPermissionsManager apiPermissionsManager;
    private MCEmitEvent mcEmitEvent;

    static {
        PaladinResources.record("2eb459b6ad6de889d008bf93eecb2acd");
    }

    public MCContext(@NonNull IMCContext mcContext) {
        this.mcContext = mcContext;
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
    public boolean emitEventMessageToJS(String name, IModuleMethodArgumentMap params) {
        return mcContext.emitEventMessageToJS(name, params);
    }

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
     * The channel is named from the js prefix, for example doraemon_js_app1_u1 for mini-app app1
     * and user u1.
     */
    public MCCacheManager getCacheManager() {
        return MCCacheManager.instance(
                getCacheChannelName(JS_CACHE_NAME_PREFIX)
        );
    }

    public IShareStorage getShareManager() {
        return MCShareCacheManager.instance();
    }


    public String getPermissionCacheName() {
        return getCacheChannelName(PERMISSION_CACHE_NAME_PREFIX);
    }

    /**
     * Builds doraemon[_prefix]_appId_userId with both ids filtered by FILTER_FILE_NAME, and
     * returns null if either id is missing. Example: prefix permission with ids "a:1" and "u 2"
     * gives doraemon_permission_a1_u2.
     */
    private String getCacheChannelName(String perfix) {
        String miniAppId = getMiniAppEvn().getMiniAppId();
        String userId = getMiniAppEvn().getUserId();

        if (miniAppId == null || userId == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(DORAEMON);

        if (perfix != null) {
            builder.append("_").append(perfix);
        }

        builder.append("_").append(miniAppId.replaceAll(FILTER_FILE_NAME, ""))
                .append("_").append(userId.replaceAll(FILTER_FILE_NAME, ""));

        return builder.toString();
    }

    /**
     * Clears both cache channels and deletes the user sandbox; returns true whether or not the
     * deletes succeeded.
     */
    public boolean clearStorageResource() {
        getCacheManager().clearStorage();
        MCCacheManager.instance(getPermissionCacheName()).clearStorage();
        deleteUserSandbox();
        return true;
    }

    /**
     * The path is resolved on the calling thread and the delete is handed to MCThreadUtil.execute,
     * so true comes back without waiting for the delete to finish.
     */
    public boolean clearUserSandboxTempFile() {
        final String path = getTempFilePath(null);
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCFileOperate.delete(path);
            }
        });
        return true;
    }

    public boolean createUserSandboxTempFile() {
        final String path = getTempFilePath(null);
        MCThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                MCFileOperate.mkdir(path, true);
            }
        });
        return true;
    }

    public boolean createMiniAPPSandbox() {
        return MCFileOperate.mkdir(getMiniAppFilePath(), true);
    }

    public boolean createUserSandbox() {
        return MCFileOperate.mkdir(getUserFilePath(null), true);
    }

    public boolean deleteMiniAPPSandbox() {
        return MCFileOperate.delete(getMiniAppFilePath());
    }

    /**
     * Non-short-circuit & makes all three deletes run even when an earlier one fails, and the
     * result is true only if all three succeed. The temp and cache folders sit under the cache
     * root, while the user folder sits under the file root.
     */
    public boolean deleteUserSandbox() {
        boolean result = MCFileOperate.delete(getTempFilePath(null)) &
                MCFileOperate.delete(getCacheFilePath(null));

        result = MCFileOperate.delete(getUserFilePath(null)) & result;

        return result;
    }

    private String getRootFilePath() {
        return FileUtils.getFolderPath(getContext(), DORAEMON);
    }

    private String getRootCacheFilePath() {
        return FileUtils.getCacheFolderPath(getContext(), DORAEMON);
    }

    /**
     * Unlike the other roots, this is built from the app's internal files directory, as
     * <filesDir>/doraemon.
     */
    private String getInternalRootFilePath() {
        StringBuilder builder = new StringBuilder();
        builder.append(getContext().getFilesDir()).append(File.separator).append(DORAEMON);
        return builder.toString();
    }

    private String getMiniAppFilePath() {
        String miniAppId = getMiniAppEvn().getMiniAppId();
        if (miniAppId == null) {
            return null;
        }
        return builderFilePath(getRootFilePath(), miniAppId, null, null, null);
    }

    /**
     * Built directly rather than through builderFilePath, so no name is joined and no containment
     * check runs; the id is still filtered.
     */
    public String getMiniAppInternalFilePath() {
        String miniAppId = getMiniAppEvn().getMiniAppId();
        if (miniAppId == null) {
            return null;
        }
        return getInternalRootFilePath() + File.separator + miniAppId.replaceAll(FILTER_FILE_NAME, "");
    }

    public String getUserFilePath(String name) {
        if (name != null) {
            if (name.startsWith(SANDBOX_FILE_SCHEME)) {
                name = name.substring(SANDBOX_FILE_SCHEME.length());
            } else if (name.startsWith(FILE_SCHEME)) {
                name = name.substring(FILE_SCHEME.length());
            }
        }

        String miniAppId = getMiniAppEvn().getMiniAppId();
        String userId = getMiniAppEvn().getUserId();

        if (miniAppId == null ||
                userId == null) {
            return null;
        }

        return builderFilePath(getRootFilePath(), miniAppId, userId, USER_FILE_PATH, name);
    }


    public String getTempFilePath(String name) {
        if (name != null) {
            if (name.startsWith(SANDBOX_TEMP_FILE_SCHEME)) {
                name = name.substring(SANDBOX_TEMP_FILE_SCHEME.length());
            } else if (name.startsWith(FILE_SCHEME)) {
                name = name.substring(FILE_SCHEME.length());
            }
        }

        String miniAppId = getMiniAppEvn().getMiniAppId();
        String userId = getMiniAppEvn().getUserId();
        if (miniAppId == null ||
                userId == null) {
            return null;
        }
        return builderFilePath(getRootCacheFilePath(), miniAppId, userId, TEMP_FILE_PATH, name);
    }

    public String getCacheFilePath(String name) {
        String miniAppId = getMiniAppEvn().getMiniAppId();
        String userId = getMiniAppEvn().getUserId();
        if (miniAppId == null
                || userId == null) {
            return null;
        }

        return builderFilePath(getRootCacheFilePath(), miniAppId, userId, CACHE_FILE_PATH, name);
    }

    public String filePathTranslateToAbsoluteFilePath(String filePath) {

        if (filePath == null) {
            return null;
        }

        if (filePath.startsWith(SANDBOX_TEMP_FILE_SCHEME)) {
            filePath = getTempFilePath(filePath);
        } else if (filePath.startsWith(SANDBOX_FILE_SCHEME)) {
            filePath = getUserFilePath(filePath);
        } else if (filePath.startsWith(FILE_SCHEME)) {
            filePath = filePath.substring(FILE_SCHEME.length());
        }

        return filePath;
    }

    public String filePathTranslateToSandBoxPath(String filePath) {
        if (filePath != null) {
            if (filePath.startsWith(FILE_SCHEME)) {
                filePath = filePath.substring(FILE_SCHEME.length());
            }

            String tempRoot = getTempFilePath(null);
            String userRoot = getUserFilePath(null);

            if (!TextUtils.isEmpty(tempRoot) && filePath.startsWith(tempRoot)) {
                filePath = filePath.substring(tempRoot.length());
                if (filePath.startsWith(File.separator)) {
                    filePath = filePath.substring(1);
                }
                filePath = SANDBOX_TEMP_FILE_SCHEME + filePath;
            } else if (!TextUtils.isEmpty(userRoot) && filePath.startsWith(userRoot)) {
                filePath = filePath.substring(userRoot.length());

                if (filePath.startsWith(File.separator)) {
                    filePath = filePath.substring(1);
                }
                filePath = SANDBOX_FILE_SCHEME + filePath;
            }
        }
        return filePath;
    }

    public static String absoluteFilePathMaybeAddFileScheme(String filePath) {
        if (filePath != null && filePath.startsWith("/")) {
            return FILE_SCHEME + filePath;
        }
        return filePath;
    }

    /**
     * Appends the filtered app id, the filtered user id and the folder type, skipping null parts,
     * to form the base folder. A name with a sandbox scheme has the scheme dropped. Otherwise a
     * name that already starts with the base folder is first made relative, so an absolute path
     * inside the sandbox is not doubled. The joined path must canonicalise inside the base, so a
     * name such as ../../x yields null.
     */
    private String builderFilePath(@NonNull String rootPath, String miniAppId, String userId, String fileSecurityType, String name) {
        StringBuilder builder = new StringBuilder(rootPath);

        if (miniAppId != null) {
            builder.append(File.separator)
                    .append(miniAppId.replaceAll(FILTER_FILE_NAME, ""));
        }

        if (userId != null) {
            builder.append(File.separator)
                    .append(userId.replaceAll(FILTER_FILE_NAME, ""));
        }

        if (fileSecurityType != null) {
            builder.append(File.separator)
                    .append(fileSecurityType);
        }

        if (name != null) {
            String basePath = builder.toString();
            if (name.startsWith(SANDBOX_FILE_SCHEME)) {
                builder.append(File.separator)
                        .append(name.substring(SANDBOX_FILE_SCHEME.length()));
            } else if (name.startsWith(SANDBOX_TEMP_FILE_SCHEME)) {
                builder.append(File.separator)
                        .append(name.substring(SANDBOX_TEMP_FILE_SCHEME.length()));
            } else {
                String preffix = builder.toString();
                if (name.startsWith(preffix)) {
                    name = name.substring(preffix.length());
                }

                if (!name.startsWith(File.separator)) {
                    builder.append(File.separator)
                            .append(name);
                } else {
                    builder.append(name);
                }
            }

            // basePath already includes the folder type, so a name cannot climb into a sibling
            // folder, for example ../temp/x from the user folder.
            if (!isInsideFolder(basePath, builder.toString())) {
                return null;
            }
        }

        return builder.toString();
    }

    /**
     * Compares canonical forms, which resolve .. and symlinks; the separator suffix stops /a/user2
     * from counting as inside /a/user. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Work is posted to the UI thread, which is also where onHostDestroy releases the manager, so
     * the field is touched only there. The manager is created and registered with
     * MCPermissionManager for the current activity once, then reused for later requests.
     */
    public void requestAPIPermissons(final String methodName
            , final String[] permissions
            , @NonNull final IPermissionCallback iPermissionCallback) {
        MCThreadUtil.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (apiPermissionsManager == null) {
                    apiPermissionsManager = new APIPermissionsManager(MCContext.this);
                    MCPermissionManager.instance().register(getActivity(), apiPermissionsManager);
                }

                apiPermissionsManager.requestAPIPermissons(getActivity(), methodName, permissions, iPermissionCallback);
            }
        });
    }


    /**
     * Registers this context under its activity and creates the event bridge only once, so
     * repeated calls do not register a second receiver. It then notifies listeners and asks for
     * the temp folder to be created asynchronously.
     */
    @UiThread
    @Override
    public void onHostCreate() {
        MCContextManager.instance().put(getActivity(), this);
        if (mcEmitEvent == null) {
            mcEmitEvent = new MCEmitEvent(getMiniAppEvn().getMiniAppId(), new IMCEventHandle() {
                @Override
                public void process(String name, Map<String, Object> params) {
                    // Each incoming event becomes a fresh argument map filled from params and is
                    // sent to JS under the same name.
                    IModuleMethodArgumentMap arguments = MCContext.this.getModuleArgumentFactory().createMethodArgumentMapInstance();
                    if (params != null) {
                        arguments.append(new JSONObject(params));
                    }
                    MCContext.this.emitEventMessageToJS(name, arguments);
                }
            });
            mcEmitEvent.registerReceiver();
        }
        for (IContainerLifecycleEventListener listener : mLifecycleEventListeners) {
            // A RuntimeException in one listener is logged, and the loop goes on to the remaining
            // listeners.
            try {
                listener.onHostCreate();
            } catch (RuntimeException e) {
                MCLog.codeLog("MCContext", new Throwable("onHostCreate"));
            }
        }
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

    /**
     * Listeners hear about destruction first. Then temp files are queued for deletion, the event
     * receiver and permission manager are released, and the MCContextManager entry is removed
     * last. getActivity() must return the same key used in onHostCreate for the removal to match.
     */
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

        clearUserSandboxTempFile();

        if (mcEmitEvent != null) {
            mcEmitEvent.unregisterReceiver();
            mcEmitEvent = null;
        }

        if (apiPermissionsManager != null) {
            MCPermissionManager.instance().unregister(getActivity());
            apiPermissionsManager.onDestory();
            apiPermissionsManager = null;
        }

        MCContextManager.instance().remove(getActivity());
    }
}
