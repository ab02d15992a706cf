/*
 * Declares the host-supplied environment as a set of nested contracts. These cover app identity
 * (category, version, channel), framework info with a keyed store of mini-app environments,
 * runtime info such as the application Context and process flags, debug hooks for networking, and
 * injected services such as accounts, sharing, A/B experiments, per-channel request interceptors
 * and custom modules. The outer interface declares no members of its own, so an implementation
 * implements whichever nested interfaces it serves. IInjectInfo lacks the public modifier but,
 * being nested in an interface, is implicitly public like the others. getMiniAppEviroment and
 * removeMiniAppEviroment take the same Object key, pairing each lookup with its cleanup.
 * getCustomMCModuleList receives the MCContext, so the returned module list can differ from one
 * context to another.
 */
package com.meituan.doraemon.api.basic;

import android.content.Context;

import com.dianping.dataservice.mapi.MApiService;
import com.meituan.doraemon.api.ab.IMCCustomAB;
import com.meituan.doraemon.api.account.AbstractAccountProvider;
import com.meituan.doraemon.api.bean.ScanCodeInfo;
import com.meituan.doraemon.api.net.interceptors.MCRequestInterceptor;
import com.meituan.doraemon.api.share.IShareAdapter;
import com.sankuai.meituan.retrofit2.Interceptor;

import java.util.List;
import java.util.Map;

public interface IAPIEnviroment {

  /**
   * 宿主应用通用环境变量
   */
  public interface IAppInfo {

    /**
     * 返回类目id
     *
     * @return 类目id
     */
    int getAppCatId();

    /**
     * 返回应用的版本号
     *
     * @return 宿主应用版本号
     */
    String getAppVersion();

    /**
     * 返回应用渠道号
     *
     * @return 宿主应用渠道号
     */
    String getChannel();
  }

  /**
   * 上下文相关
   */
  public interface IDoraemonInfo {
    /**
     * 返回哆啦A梦的内部版本号
     *
     * @return 哆啦A梦内部版本号
     */
    String getDoraemonVersion();

    /**
     * 返回MiniApp内部前缀
     *
     * @return MiniApp内部前缀
     */
    String getMiniPrefix();

    /**
     * 快速获取小程序环境
     */
    MiniAppEviroment getMiniAppEviroment(Object key);

    /**
     * 清理小程序环境
     */
    void removeMiniAppEviroment(Object key);
  }

  /**
   * 运行相关环境信息
   */
  public interface IEnvInfo {

    /**
     * 返回Native前缀
     *
     * @return Native前缀
     */
    String getNativePrefix();

    /**
     * 返回H5的Url
     *
     * @return url
     */
    String getH5Url();

    /**
     * 返回APP环境
     *
     * @return APP环境context
     */
    Context getAppContext();

    String getUUID();

    /**
     * 获取定位授权key
     */
    String getLocationAuthKey();

    /**
     * 是否是主进程
     */
    boolean isMainProcess();

    /**
     * 是否是mul进程
     */
    boolean isMulProcess();

    String getFingerprint();

    /**
     * 选择的城市id
     */
    String getSelectCityId();
  }

  /**
   * debug信息
   */
  public interface IDebugInfo {

    /**
     * 如果运行在调试环境下, 获取调试HOST的拦截器
     *
     * @return HOST的拦截器
     */
    Interceptor getDebugHostInterceptor();

    /**
     * 如果运行在调试环境下, 获取泳道信息
     *
     * @return 泳道信息
     */
    String getAppSwimlane();


    /**
     * 添加网络缓存信息
     */
    void addNetCacheInfo(String url, long cacheTime, Map requestHeaders, Map responseHeaders);

    /**
     * 是否为Debug模式
     */
    boolean isDebug();

  }

  /**
   * 注入的消息接口
   */
  interface IInjectInfo {
    /**
     * 获取扫码配置信息
     *
     * @return ScanCodeInfo
     */
    ScanCodeInfo getScanCodeInfo();

    /**
     * 获取账户相关
     *
     * @return AbstractAccountProvider
     */
    AbstractAccountProvider getAccountProvider();

    /**
     * 定制化module列表
     */
    List<MCBaseModule> getCustomMCModuleList(MCContext mcContext);

    /**
     * 定制化ab实验
     */
    IMCCustomAB getMCCustomAB();

    IShareAdapter getShareAdapter();

    MApiService getMApiService();

    /**
     * 不同渠道对应的请求拦截器
     */
    Map<String, MCRequestInterceptor> getChannelRequestInterceptor();

  }
}
