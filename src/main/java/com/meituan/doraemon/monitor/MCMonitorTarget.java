/*
 * Holds the strings used as metric names when reporting, together with two status values. Names
 * are passed as plain strings to the value calls, as MRNPageLoadHelper does with MC_MRN_FS_TIME
 * through MCMetricsData.addValue. Some values are camel case with an MC prefix and others are
 * upper case with underscores. The name that gets reported is the string value, not the constant's
 * name.
 */
package com.meituan.doraemon.monitor;

import com.meituan.android.paladin.b;

/**
 * 指标Target列表
 */
public class MCMonitorTarget {
    /**
     * Success and failure markers. addValue takes an int, so either one can be passed directly as
     * a value.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 0;

    public static final String MC_SDK_NOT_INITALIZED = "MCSDKNotInitialized"; //SDK未初始化就被调用
    public static final String MC_MINI_APP_DOWNLOAD = "MCMiniAppDownload";//小程序下载A耗时
    public static final String MC_MINI_APP_VALIDATE = "MCMiniAppValidate";//小程序校验A耗时
    public static final String MC_MINI_APP_UNZIP = "MCMiniAppUnzip";//小程序解压A耗时
    public static final String MC_MINI_APP_UPDATE_DOWNLOAD="MCMiniAppUpdateDownload";//小程序下载成功
    public static final String MC_MINI_APP_INSTALL = "MCMiniAppInstall";//小程序安装成功
    /**
     * The reported name is MCCheckCache, which does not follow the constant's own name.
     */
    public static final String MC_HAVED_EXSIT_BUNDLE = "MCCheckCache";//容器检查是否存在可用
    public static final String MC_CHECK_UPDATE = "MCCheckUpdate";//检查更新次数
    public static final String MC_MRN_INIT = "MCMRNInit";//MRN初始化信息
    public static final String MC_MINI_APP_PARSE_URL = "MCParseUrl";//小程序解析wxa_path电信息
    public static final String MC_MINI_APP_PAGE_LOAD_TIME = "MCPageLoadTime";//小程序页面加载耗时（白屏时间，页面start阶段）
    public static final String MC_MINI_APP_LAUNCH_TIME = "MCLaunchTime";//小程序启动耗时
    public static final String MC_MINI_APP_INIT_TIME = "MCMiniAppInitTime";//小程序初始化耗时
    public static final String MC_MINI_APP_SOURCE_VALIDATE = "MCMiniAppSourceValidate";//校验小程序A安装耗时
    public static final String MC_MINI_APP_SOURCE_UNZIP = "MCMiniAppSourceUnzip";//小程序安装A耗时
    public static final String MC_MINI_APP_PAGE_LAUNCH = "MCPageLaunch";//小程序进入首页
    public static final String MC_SDK_INIT_CONFIG = "MCSDKInitConfig";//更新配置信息
    public static final String MC_MINI_APP_INIT = "MCMiniAppInit";//初始化小程序

    public static final String MC_FPS = "MCFPS";//FPS
    public static final String MC_CRASH = "MCCrash";//Crash计数
    public static final String MC_SDK_INIT_CONFIG_TIME = "MCSDKInitConfigTime";//SDK配置刷新时间
    public static final String MC_SDK_INIT_TIME = "MCSDKInitTime";//SDK初始化时间
    public static final String MC_MINI_APP_INSTALL_TIME="MCMiniAppInstallTime";//首次下载小程序的耗时
    /**
     * MRNPageLoadHelper reports under this name the gap between the first-screen render time and
     * the page start, cast to int.
     */
    public static final String MC_MRN_FS_TIME = "MCMRNFSTime";//FS耗时指标
    /**
     * Its value matches its constant name, unlike the camel-case names above it.
     */
    public static final String MC_MINI_APP_LAUNCH_FIRST="MC_MINI_APP_LAUNCH_FIRST";//LaunchTime指标，首次下载小程序的耗时
    public static final String MC_MINI_APP_LOAD = "MCMiniAppLoad";//小程序首次加载耗时

    public static final String MC_CRASH_INFO = "MC_CRASH_INFO";//Crash异常信息
    public static final String MC_CRASH_OOM = "MC_CRASH_OOM";//OOM发生

    /**
     * The constants from here to the end of the block share the MC_PROCESS_ prefix. Like
     * MC_CRASH_INFO and MC_CRASH_OOM, they use their own upper-case names as their values.
     */
    public static final String MC_PROCESS_NAME = "MC_PROCESS_NAME";
    public static final String MC_PROCESS_TOTAL = "MC_PROCESS_TOTAL";
    public static final String MC_PROCESS_PENDING = "MC_PROCESS_PENDING";
    public static final String MC_PROCESS_RUNNING = "MC_PROCESS_RUNNING";
    public static final String MC_PROCESS_MODE = "MC_PROCESS_MODE";
    public static final String MC_PROCESS_ONCREATE = "MC_PROCESS_ONCREATE";
    public static final String MC_PROCESS_ONINIT = "MC_PROCESS_ONINIT";
    public static final String MC_PROCESS_ONSHOW = "MC_PROCESS_ONSHOW";
    public static final String MC_PROCESS_ONHIDE = "MC_PROCESS_ONHIDE";
    public static final String MC_PROCESS_ONKILL = "MC_PROCESS_ONKILL";
    public static final String MC_PROCESS_PERLOAD = "MC_PROCESS_PERLOAD";

    public static final String MC_PROCESS_COMMUNICATION_TOTAL = "MC_PROCESS_COMMUNICATION_TOTAL";
    public static final String MC_PROCESS_COMMUNICATION_ERROR = "MC_PROCESS_COMMUNICATION_ERROR";
    public static final String MC_PROCESS_COMMUNICATION_TYPE = "MC_PROCESS_COMMUNICATION_TYPE";

    public static final String MC_PROCESS_CONNECTION = "MC_PROCESS_CONNECTION";
    public static final String MC_PROCESS_CONNECTION_STATE = "MC_PROCESS_CONNECTION_STATE";
    public static final String MC_PROCESS_CONNECTION_PARAMS1 = "MC_PROCESS_CONNECTION_PARAMS1";
    public static final String MC_PROCESS_CONNECTION_PARAMS2 = "MC_PROCESS_CONNECTION_PARAMS2";
    public static final String MC_PROCESS_CONNECTION_PARAMS3 = "MC_PROCESS_CONNECTION_PARAMS3";

    public static final String MC_PROCESS_PAGE_LOAD_TIME = "MC_PROCESS_PAGE_LOAD_TIME";
    public static final String MC_PROCESS_ONBIND = "MC_PROCESS_ONBIND";
    public static final String MC_PROCESS_CLICK = "MC_PROCESS_CLICK";

    public static final String MC_PROCESS_HORN_ERROR = "MC_PROCESS_HORN_ERROR";

    static {
        b.a("7cad3265e466fe12ad7b8db4f1d68ca1");
    }

}
