/*
 * Hosts a React Native page that can be shown from cached view commands before the JS app renders
 * it. onCreate registers the remote config callback, reads a stored visit flag and builds an
 * NSRRootView before the base setup. onPostCreate reads the switch and, when the switch and the
 * visit flag are both set, waits for the React instance. Then checkNSREnable validates the cached
 * nodes and props. On success the root view is started without running, the nodes are replayed
 * with shifted tags and the app is run; otherwise the page starts normally. getLaunchOptions and
 * onPause report the combined flag.
 */
package com.meituan.doraemonplugin.plugins.nsr.manager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import com.facebook.react.MRNRootView;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.uimanager.UIManagerModule;
import com.meituan.android.cipstorage.m;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.monitor.FsRenderTimeMonitor;
import com.meituan.doraemonplugin.plugins.nsr.node.ArrayNode;
import com.meituan.doraemonplugin.plugins.nsr.node.ConfigNode;
import com.meituan.doraemonplugin.plugins.nsr.node.NsrNode;

import java.util.Collections;
import java.util.List;

public class NSRActivity extends MRNBaseActivity {

    public static final String CIP_CHANNEL = "mrn_nsr";
    public static final String CIP_KEY = "CustomerListPage";
    // NSR开关总开关
    private boolean mNSRSwitch = false;
    // NSR是否完成Action命令预加载
    private boolean mNSREnable = false;
    // NSR是否首次无预加载
    private boolean mNSRAuth = false;
    // 是否退出该页面，用来发送监控
    private boolean onPaused = false;
    // 缓存的nodes
    private List<NsrNode> mNSRNodes;
    // 初始化Props
    private Bundle mInitialProps;
    // 自定义的RootView
    private NSRRootView mRootView;
    // Node的tag偏移量
    private int mTagOffset;

    static {
        com.meituan.android.paladin.b.a("3d388799d878ac5eb48c874f403973e6");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // After the first call, later calls return early, so each onCreate can call this safely
        // again.
        NsrSwitchConfig.getInstance().registerHornCallback();
        //读取CIP_KEY标记，不存在时返回默认值false；首次进入时写入标记
        m cipStorageCenter = m.a(this, CIP_CHANNEL);
        // mNSRAuth is read before the write below and is not changed by it, so the visit that
        // stores the flag keeps mNSRAuth false.
        mNSRAuth = cipStorageCenter.b(CIP_KEY, false);
        if (!mNSRAuth) {
            cipStorageCenter.a(CIP_KEY, true);
        }
        // Built before super.onCreate so that createRootView never returns null from here on.
        mRootView = new NSRRootView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected MRNRootView createRootView() {
        return mRootView;
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = super.getLaunchOptions();
        if (bundle == null) {
            bundle = new Bundle();
        }
        //mNSREnable 根据校验所有的条件综合判断
        bundle.putBoolean("nsrRender", mNSREnable && mNSRSwitch && mNSRAuth);
        if (mInitialProps != null) {
            bundle.putBundle("nsrData", mInitialProps);
        }
        return bundle;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // mNSRSwitch is assigned only here, so later remote changes do not reach this page's
        // choice.
        mNSRSwitch = NsrSwitchConfig.getInstance().isPreRenderEnabled();
        if (mNSRSwitch && mNSRAuth) {// 打开总开关，并且是第二次打开该页面
            mRootView.setNSRSwitch(true);
            // The check waits for the instance manager, so the cached version is compared with the
            // bundle actually loaded.
            getMRNDelegate().setMRNSceneEventCallback(new MRNSceneCompatDelegate.MRNSceneEventCallback() {
                @Override
                public void onReactInstanceManagerReady(ReactInstanceManager reactInstanceManager) {
                    checkNSREnable();
                    if (mNSREnable) {//NSR前置校验通过，走NSR渲染
                        // 1.创建start application
                        startApplication(reactInstanceManager, false);
                        // The offset is taken after startApplication and is added to every
                        // replayed tag. The same value goes to the root view, which passes it on
                        // to JS.
                        mTagOffset = IdAllocator.nextId();
                        //2.发送指令，创建view
                        performNSRNode(reactInstanceManager.getCurrentReactContext(), mNSRNodes);
                        //3.设置Tag
                        mRootView.setTagOffset(mTagOffset);
                        //4. 一些特有的操作，具体见类
                        mRootView.runApplication();
                    } else {
                        //NSR渲染未就绪，采用普通渲染方式处理
                        startApplication(reactInstanceManager, true);
                    }
                }
            });
        } else {
            // With the switch off, the root view passes every start and run straight to its base
            // class.
            mRootView.setNSRSwitch(false);
        }
        super.onPostCreate(savedInstanceState);
    }


    @Override
    protected void onPause() {
        // onPaused makes the metric go out at most once per activity, however often it pauses.
        if (!onPaused) {
            onPaused = true;
            //页面监控
            com.dianping.shield.monitor.ShieldMetricsReport.create().putValues("GCNSRRender", Collections.singletonList((mNSREnable && mNSRSwitch && mNSRAuth) ? 1.0f : 0.0f)).putTag("nsrEnable", mNSREnable ? "1" : "0").putTag("nsrSwitch", mNSRSwitch ? "1" : "0").putTag("nsrAuth", mNSRAuth ? "1" : "0").send();
        }
        // The manager or its context can be null before React loads; the tag is then skipped. The
        // cast expects the current context to be a ReactApplicationContext.
        if (getReactInstanceManager() != null && getReactInstanceManager().getCurrentReactContext() != null) {
            FsRenderTimeMonitor monitor = FsRenderTimeMonitor.getInstance((ReactApplicationContext) getReactInstanceManager().getCurrentReactContext());
            if (monitor != null) {
                //上报标签
                monitor.addCustomTag("gc_nsr_render", (mNSREnable && mNSRSwitch && mNSRAuth) ? "1" : "0");
            }
        }
        super.onPause();
    }

    private void checkNSREnable() {
        String bundleName = getJSBundleName();
        String componentName = getMainComponentName();
        // 获取缓存命令的timestamp和nodes
        Pair<Long, List<NsrNode>> pairCommand = CommandCache.getInstance().takeCommands(bundleName, componentName);
        // 获取bundle的timestamp和数据
        Pair<Long, Bundle> pairInitialProps = NsrPreRenderManager.getInstance().popBundle(bundleName, componentName);
        // 获取bundle的version
        String version = NsrPreRenderManager.getInstance().popVersion(bundleName, componentName);
        //NSR未及时加载完成或动作已过期则不执行本次NSR
        long validCache = NsrSwitchConfig.getInstance().getCacheValidMinutes() * 60 * 1000;
        //双缓存时间戳是否一致
        //双缓存是否为空
        //缓存是否过期
        //bundle version 是否为同一版本
        //是否带有额外参数
        mNSREnable = pairCommand != null && pairInitialProps != null && pairCommand.first.equals(pairInitialProps.first) && System.currentTimeMillis() - pairCommand.first < validCache && pairCommand.second != null && pairCommand.second.size() > 0 && pairInitialProps.second != null && pairInitialProps.second.size() > 0 && !TextUtils.isEmpty(version) && getMRNDelegate() != null && getMRNDelegate().getMRNInstance() != null && getMRNDelegate().getMRNInstance().bundle != null && version.equals(getMRNDelegate().getMRNInstance().bundle.version) && !checkExtraParams();
        // On failure both fields are nulled, so getLaunchOptions adds no nsrData and no stale
        // nodes stay from an earlier check.
        if (mNSREnable) {// NSR前置校验全部通过
            mNSRNodes = pairCommand.second;
            mInitialProps = pairInitialProps.second;
        } else {// 前置校验失败，本次不执行NSR
            mNSRNodes = null;
            mInitialProps = null;
        }
    }

    // 如果intent带的参数不是从列表来的参数，不开启预加载
    private boolean checkExtraParams() {
        // Any query parameter other than mrn_biz, mrn_entry and mrn_component disables NSR; for
        // ?mrn_biz=a&id=1 it returns true on reaching id. With no data or no parameters it returns
        // false.
        if (getIntent().getData() != null && getIntent().getData().getQueryParameterNames() != null) {
            for (String param : getIntent().getData().getQueryParameterNames()) {
                if (!"mrn_biz".equals(param) && !"mrn_entry".equals(param) && !"mrn_component".equals(param)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 启动ReactApplication，needRun为false时启动过程中不运行Application
    private void startApplication(ReactInstanceManager reactInstanceManager, boolean needRun) {
        // If getInitialProperties throws NullPointerException, this empty Bundle is used instead.
        Bundle initialProperties = new Bundle();
        try {
            //得到props
            initialProperties = getMRNDelegate().getInitialProperties();
            //可能抛出NullPointerException
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        //创建页面
        mRootView.startApplicationWithNsr(reactInstanceManager, getMRNDelegate().getBundleName(), getMRNDelegate().getComponentName(), initialProperties, needRun);
    }

    // 执行命令
    private void performNSRNode(final ReactContext reactContext, final List<NsrNode> nodes) {
        // 判断当前MRNRootView是否attach了ReactRootView，未attach的话，手动开启UIManager的事件分发器（因为未attach前默认是冻结）
        if (!mRootView.isApplicationRun()) {
            reactContext.getCatalystInstance().getNativeModule(UIManagerModule.class).getEventDispatcher().onHostResume();
        }
        // NativeModules线程执行
        reactContext.runOnNativeModulesQueueThread(new Runnable() {
            @Override
            public void run() {
                // Nodes are applied on the native modules thread in list order, and
                // onBatchComplete then flushes them as one batch.
                UIManagerModule uiManager = reactContext.getCatalystInstance().getNativeModule(UIManagerModule.class);
                for (NsrNode node : nodes) {
                    if (node instanceof ConfigNode) {// 如果是ConfigNode，直接创建view
                        // mTagOffset偏移
                        ConfigNode configNode = (ConfigNode) node;
                        // ConfigNode.type serves as the view tag: it is shifted by mTagOffset and
                        // the view is created under this root view's tag. For example, type 5 with
                        // offset 100 becomes tag 105.
                        uiManager.createView(configNode.type + mTagOffset, configNode.name, mRootView.getRootViewTag(), configNode.params);
                    } else if (node instanceof ArrayNode) {// 如果是ArrayNode，替换view的子节点
                        // mTagOffset偏移
                        ArrayNode arrayNode = (ArrayNode) node;
                        // A root id is replaced by this root view's own tag rather than shifted,
                        // while the child tags are shifted in both branches.
                        if (com.facebook.react.uimanager.common.ViewUtil.isRootTag(arrayNode.id)) {// 是RootView，子节点也偏移mTagOffset
                            uiManager.setChildren(mRootView.getRootViewTag(), parseChildren(arrayNode.values, mTagOffset));
                        } else {// 不是RootView，正常替换子节点
                            // For example, id 7 with children [8, 9] and offset 100 sets children
                            // [108, 109] on view 107.
                            uiManager.setChildren(arrayNode.id + mTagOffset, parseChildren(arrayNode.values, mTagOffset));
                        }
                    }
                    // TODO: 其他种类节点的判断
                }
                // 通知UIManager批处理完成
                uiManager.onBatchComplete();
            }
        });
    }

    // 把受影响的子节点的tag也加以偏移
    private ReadableArray parseChildren(ReadableArray children, int offset) {
        // Numbers from a ReadableArray come back as Double; each is truncated to int and shifted,
        // and any non-Double entry is dropped. For example, [8.0, 9.0] with offset 100 gives [108,
        // 109].
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : children.toArrayList()) {
            if (value instanceof Double) {
                array.pushInt(((Double) value).intValue() + offset);
            }
        }
        return array;
    }

}
