/*
 * Entry point of the chat kit: init() runs one-time setup of emotion resources, the script
 * rendering environment, routing and the messaging manager, then returns a lazily created
 * singleton. The singleton keeps message translators by type, an optional interceptor, an image
 * loader and a configuration whose models pair send and receive layouts with a view holder and
 * function items. The constructor needs context, which only init() sets, so init() must run before
 * getInstance(). Most setters return this for chaining, and several pass straight through to the
 * messaging manager.
 */
package com.dianping.parrot.kit.commons;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.jsfilecache.JsCacheHelper;
import com.dianping.parrot.kit.commons.function.EmptyFunction;
import com.dianping.parrot.kit.commons.function.ImageFunction;
import com.dianping.parrot.kit.commons.holders.ImageViewHolder;
import com.dianping.parrot.kit.commons.holders.TextViewHolder;
import com.dianping.parrot.kit.commons.interfaces.IConfig;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.commons.interfaces.IImageLoader;
import com.dianping.parrot.kit.commons.interfaces.IInterceptor;
import com.dianping.parrot.kit.commons.model.BellModel;
import com.dianping.parrot.kit.commons.model.PluginInfo;
import com.dianping.parrot.parrotlib.ParrotManager;
import com.dianping.parrot.parrotlib.callback.CXHelper;
import com.dianping.parrot.parrotlib.callback.BusinessCardCallback;
import com.dianping.parrot.parrotlib.interfaces.MessageTranslator;
import com.dianping.picasso.PicassoManager;
import com.meituan.android.paladin.PaladinResources;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BellKit {
    static {
        PaladinResources.register("ad36d158edf8a14f703bf4d5bfef9b05");
    }

    /**
     * Set only by init(); the constructor throws while it is null.
     */
    public static Context context;
    public static boolean isDebug = true;
    public static String appId = "1";
    private static BellKit instance = null;
    public boolean isLocal = false;
    public static String IM_PICASSO_GROUP = "MTAParrotPicassoJS/mtaparrotgroup";

    private BusinessCardCallback unReadMessageCallBack;

    public static List<PluginInfo> pluginList;

    /**
     * Keyed by message type; append falls back to replacing when a type is registered again.
     */
    SparseArray<MessageTranslator> translators = new SparseArray<>();
    private IInterceptor interceptor;
    private MessageTranslator picassoTranslator;

    /**
     * Default scheme, replaced only by a non-empty value from setScheme.
     */
    private String jumpScheme = "dpmer://";

    private IImageLoader imageLoader;
    private static final String TAG = BellKit.class.getSimpleName();
    private static final String filePath = "BellDataCache";
    private IConfig config;

    public static String PHOTO = "photo_camera";
    private String accountDeviceIdentify = "";
    private String accountId = "";
    private HashMap<String, String> jumpToH5Parameter;
    /**
     * Marks that the first init() has run setup.
     */
    static AtomicBoolean isInit = new AtomicBoolean(false);

    public static BellKit init(String env, String pAppId, Context context, MApiService service, String channelKey,
                               String token, String cityId, String throwsKey, String dpid, List<PluginInfo> plugin) {

        // Later calls ignore every argument and return the existing instance.
        if (!isInit.get()) {
            isInit.set(true);
            BellKit.context = context;
            appId = pAppId;
            pluginList = plugin;

            BellEmotionKit.init(context);
            // env must be a numeric string, since parseInt throws otherwise.
            PicassoManager.setPicassoEnvironment(context, Integer.parseInt(env), isDebug);

            JsCacheHelper.warmUp(context, service);
            JsCacheHelper.getInstance().fetchJs(IM_PICASSO_GROUP, null);
            LogisticsCenter.init();
            ParrotManager.getInstance().init(service, dpid, getDiskCacheDir(context, filePath), channelKey, token, cityId, throwsKey);
            // The first getInstance() here runs the constructor, which depends on the context set
            // above.
            return getInstance();
        }
        return getInstance();
    }

    public BellKit setScheme(String scheme) {
        if (!TextUtils.isEmpty(scheme)) {
            jumpScheme = scheme;
        }
        return this;
    }

    public BellKit setJumpToH5Parameter(HashMap<String, String> parameter) {
        jumpToH5Parameter = parameter;
        return this;
    }

    public HashMap<String, String> getJumpToH5Parameter() {
        return jumpToH5Parameter;
    }

    public String getAccountDeviceIdentify() {
        return accountDeviceIdentify;
    }

    public BellKit setAccountDeviceiDentify(String accountDeviceiDentify) {
        // Empty values are ignored, so the previous identity stays.
        if (!TextUtils.isEmpty(accountDeviceiDentify)) {
            this.accountDeviceIdentify = accountDeviceiDentify;
        }
        return this;
    }

    public String getJumpScheme() {
        return jumpScheme;
    }

    public static BellKit getInstance() {
        // Created on first call, checking again inside the class lock.
        if (instance == null) {
            synchronized (BellKit.class) {
                if (instance == null) {
                    instance = new BellKit();
                }
            }
        }
        return instance;
    }

    private BellKit() {
        // Thrown when init() has not yet set the context.
        if (context == null) {
            throw new IllegalArgumentException("You Have to call init before call genInstance");
        }

        // add default holder
        config = new DefaultConfig();

        // The text model needs no panel entry, so it gets an EmptyFunction; the photo model is
        // installed right after it.
        config.addBaseModels(new BellModel(PaladinResources.resolve(R.layout.item_send_text), PaladinResources.resolve(R.layout.item_receive_text), TextViewHolder.class, new EmptyFunction()));

        // add other feature

        install(PHOTO);

    }

    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath = "";
        File externalCacheDir = null;
        try {
            // External cache is used when storage is mounted or not removable; any exception from
            // these checks is printed and the internal cache is tried next, then a path under
            // external storage.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                externalCacheDir = context.getExternalCacheDir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (externalCacheDir != null) {
            cachePath = externalCacheDir.getPath();
        } else if (context.getCacheDir() != null) {
            cachePath = context.getCacheDir().getPath();
        } else if (Environment.getExternalStorageDirectory() != null) {
            cachePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/cache/";
        }
        return new File(cachePath + File.separator + uniqueName);
    }

    public void clearCache() {
        ParrotManager.getInstance().clearAllCache();
    }

    public boolean clearCache(String key) {
        return ParrotManager.getInstance().clearCache(key);
    }

    public BellKit register(int type, MessageTranslator translator) {
        // Later lookups by getTranslate and getFunction depend on this registration.
        translators.append(type, translator);
        return this;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountId() {
        return accountId;
    }

    public BellKit setDomainUrl(String url) {
        ParrotManager.getInstance().setDomainUrl(url);
        return this;
    }

    public BellKit setCx(String cx) {
        ParrotManager.getInstance().setCx(cx);
        return this;
    }


    public BellKit setCXHelper(CXHelper cxHelper) {
        ParrotManager.getInstance().setCXHelper(cxHelper);
        return this;
    }

    public BellKit setUnReadMessageCallBack(BusinessCardCallback callback) {
        this.unReadMessageCallBack = callback;
        ParrotManager.getInstance().setUnReadMessageCallBack(callback);
        return this;
    }

    public BusinessCardCallback unReadMessageCallBack() {
        return unReadMessageCallBack;
    }

    public MessageTranslator getTranslate(int type) {
        return translators.get(type);
    }

    public BellKit picassoTranslator(MessageTranslator translator) {
        picassoTranslator = translator;
        return this;
    }

    public MessageTranslator getPicassoTranslate() {
        return picassoTranslator;
    }


    public BellKit receiveInterceptor(IInterceptor iInterceptor) {
        interceptor = iInterceptor;
        return this;
    }

    public IInterceptor getInterceptor() {
        return interceptor;
    }

    public BellKit setImageLoader(IImageLoader loader) {
        imageLoader = loader;
        return this;
    }

    public IImageLoader getImageLoader() {
        return imageLoader;
    }

    public BellKit install(String name) {
        // Only the PHOTO name is recognised; any other name changes nothing.
        if (TextUtils.equals(name, PHOTO)) {
            List<IFunction> functions = new ArrayList<>();
            // photo
            ImageFunction imageFunction = new ImageFunction();
            imageFunction.setShow(true);
            functions.add(imageFunction);
            // 构建并插入Message模版
            install(new BellModel(PaladinResources.resolve(R.layout.item_send_image), PaladinResources.resolve(R.layout.item_receive_image), ImageViewHolder.class, functions));
        }
        return this;
    }

    /**
     * this function is for you to define owner model
     */
    public BellKit install(BellModel model) {
        if (model != null) {
            // Each function item loads its resources before the model joins the config; a null
            // model is only logged.
            if (model.getFunctionItems() != null && model.getFunctionItems().size() > 0) {
                for (IFunction functionItem : model.getFunctionItems()) {
                    functionItem.loadResource();
                }
            }
            config.addBaseModels(model);
        } else {
            Log.e(TAG, " you install BellModel is NULL");
        }
        return this;
    }

    /**
     * Replaces the whole config, including the models added by the constructor.
     */
    public void setConfig(IConfig config) {
        this.config = config;
    }

    public IConfig getConfig() {
        return config;
    }

    public List<IFunction> getFunctions() {
        return config.getAllFunctions();
    }

    public IFunction getFunction(int type) {

        // A null or empty function list gives a fresh EmptyFunction.
        if (config.getAllFunctions() == null || config.getAllFunctions().size() == 0) {
            return new EmptyFunction();
        }

        for (IFunction function : config.getAllFunctions()
                ) {
            // The first function whose type matches and has a translator registered for that type
            // is returned; otherwise a fresh EmptyFunction.
            if (function.getType() == type && BellKit.getInstance().getTranslate(type) != null) {
                return function;
            }
        }

        return new EmptyFunction();
    }

}
