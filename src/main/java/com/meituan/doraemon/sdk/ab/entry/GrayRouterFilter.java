/*
 * Redirects router intents whose URLs hit a gray entry configuration to the default mini app page.
 * registerRouteHandler installs a router hook that claims the configured native URLs and the app's
 * H5 container URL. For each intent, the hook calls translateUriToMiniAppUri, which treats
 * H5-wrapped and native URLs separately. It asks the IMiniAppEntryGray lookup whether the base URL
 * is configured and which mini app it maps to, then replaces the intent data with a page URL
 * carrying miniappid, mc_component and the original query. In debug builds, checkProcessIntent
 * replays each configured URL through the same path and reports the ones that do not convert.
 */
package com.meituan.doraemon.sdk.ab.entry;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.ab.IMCTranslateUriToMiniAppUri;
import com.meituan.doraemon.sdk.ab.MiniAppEntryGrayHornV2;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.utils.CommonUtils;
import com.sankuai.meituan.router.HookRouteManager;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 入口灰度：把命中灰度配置的路由转换为小程序Uri
 */
public class GrayRouterFilter implements IMCTranslateUriToMiniAppUri {

  /**
   * Lookup consulted for every URL; a null value makes every translation return null.
   */
  private IMiniAppEntryGray miniAppEntryGrayInstance;

  static {
    b.a("346fab1f23d7b3173883837b574b8a29");
  }

  public GrayRouterFilter(@NonNull IMiniAppEntryGray entryGray) {
    miniAppEntryGrayInstance = entryGray;
  }


  /**
   * 注册拦截器
   *
   * @param urls 灰度配置中的URL
   */
  public void registerRouteHandler(final Set<String> urls) {
    // The urls set is captured, not copied, and is read whenever the router calls
    // uriWithoutQueryFilter.
    HookRouteManager.register(new HookRouteManager.ChainRouteHandler(-1) {
      @Override
      protected String[] uriWithoutQueryFilter() {
        String miniUrl = CommonUtils.getDefaultMiniAppPageUrl();
        List<String> list = new ArrayList<>(2);
        if (urls != null && urls.size() > 0) {
          boolean hasH5 = false;
          for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
              continue;
            }
            if (url.startsWith(MCEnviroment.getNativePrefix())) {
              // The default mini app page is skipped so that the page this handler rewrites to is
              // not itself claimed.
              if (TextUtils.equals(miniUrl, url)) {
                continue;
              }
              list.add(url);
            } else if (!hasH5 && (url.startsWith("http") || url.startsWith("https"))) {
              String h5Url = MCEnviroment.getAppH5Url();
              if (!TextUtils.isEmpty(h5Url)) {
                hasH5 = true;
                list.add(h5Url.split("\\?")[0]);
              }
            }
          }
        }
        for (String scheme : list) {
          MCLog.logan("GrayRouterFilter", "Gray scheme = " + scheme);
        }
        return list.toArray(new String[0]);
      }

      @Override
      protected boolean processIntent(Context context, Intent intent, int originActivityAnim,
          Bundle exitAnimBundle) {
        // Any exception is logged and swallowed, so the base handler below still runs, with the
        // intent data possibly already replaced.
        try {
          long start = System.nanoTime();
          // true means the intent data now holds a mini app Uri; only then is the intent passed to
          // verifyIntent.
          boolean result = filterMiniAppEntryGrayRouter(intent, true);
          if (result) {
            CommonUtils.verifyIntent(context, originActivityAnim, intent);
          }
          MCLog.logan(
              "GrayRouterFilter",
              "end nanoTime: " + (System.nanoTime() - start) + " result:"
                  + result);
        } catch (Exception e) {
          MCLog.codeLog("GrayRouterFilter", e);
        }
        return super.processIntent(context, intent, originActivityAnim, exitAnimBundle);
      }
    });
  }

  @Override
  @UiThread
  public Uri translateUriToMiniAppUri(Uri uri, boolean fromRouterBeforeSubmit) {
    if (uri == null) {
      return null;
    }
    // H5 URLs are unwrapped first; anything not under the container prefix is treated as a native
    // URL. A null result means no gray entry applies.
    if (uri.toString().startsWith(MCEnviroment.getAppH5Url())) {
      return h5UriFilterProcess(uri, fromRouterBeforeSubmit);
    }
    return nativeUriFilterProcess(uri, fromRouterBeforeSubmit);
  }


  /**
   * Rewrites the intent data in place and reports whether it did; an intent without data is left
   * as is.
   */
  private boolean filterMiniAppEntryGrayRouter(Intent intent, boolean fromRouterBeforeSubmit) {
    Uri uri = intent.getData();
    if (uri == null) {
      return false;
    }
    Uri outUri = translateUriToMiniAppUri(uri, fromRouterBeforeSubmit);
    if (outUri != null) {
      intent.setData(outUri);
      return true;
    }
    return false;
  }

  private Uri h5UriFilterProcess(@NonNull Uri uri, boolean fromRouterBeforeSubmit) {
    String endUri = uri.toString().substring(MCEnviroment.getAppH5Url().length());
    if (TextUtils.isEmpty(endUri)) {
      return null;
    }
    String decodeUrl = URLDecoder.decode(endUri);
    String[] decodeUrlWithQuerys = decodeUrl.split("\\?");
    // split drops trailing empty strings, so a string made only of '?' characters yields an empty
    // array.
    if (decodeUrlWithQuerys.length == 0) {
      return null;
    }
    // The existence check on the base URL runs before any parameter parsing.
    if (miniAppEntryGrayInstance == null || !miniAppEntryGrayInstance
        .checkExistGrayEntryByUrl(decodeUrlWithQuerys[0])) {
      return null;
    }
    // Parameters come from the decoded inner URL, so they are the wrapped page's own query, not
    // the container's.
    Uri decodeUri = Uri.parse(decodeUrl);
    Set<String> set = null;
    Map<String, String> params = null;
    if (decodeUri != null) {
      set = decodeUri.getQueryParameterNames();
      if (set != null && !set.isEmpty()) {
        params = new HashMap<>();
        for (String key : set) {
          String value = decodeUri.getQueryParameter(key);
          params.put(key, value);
        }
      }
    }
    GrayMiniAppConfig config = miniAppEntryGrayInstance
        .getEntryGrayUrl(decodeUrlWithQuerys[0], params, fromRouterBeforeSubmit);

    if (config == null || TextUtils.isEmpty(config.miniAppId)) {
      return null;
    } else {
      // Result form: "<default page>?miniappid=ID&mc_component=E&a=1". Query values are appended
      // re-encoded.
      StringBuilder sbInfo = new StringBuilder();
      sbInfo.append(CommonUtils.getDefaultMiniAppPageUrl());
      sbInfo.append("?");
      sbInfo.append("miniappid");
      sbInfo.append("=");
      sbInfo.append(config.miniAppId);
      if (!TextUtils.isEmpty(config.entry)) {
        sbInfo.append("&");
        sbInfo.append("mc_component");
        sbInfo.append("=");
        sbInfo.append(config.entry);
      }
      // Names are appended as read, while values are encoded, in the set's iteration order.
      if (set != null && !set.isEmpty()) {
        for (String key : set) {
          String value = decodeUri.getQueryParameter(key);
          sbInfo.append("&");
          sbInfo.append(key);
          sbInfo.append("=");
          sbInfo.append(Uri.encode(value));
        }
      }
      return Uri.parse(sbInfo.toString());
    }
  }

  private Uri nativeUriFilterProcess(@NonNull Uri uri, boolean fromRouterBeforeSubmit) {
    // Unlike the H5 path, the Uri is used as received, with no prefix stripping or decoding.
    String[] urlWithQuerys = uri.toString().split("\\?");
    if (urlWithQuerys.length == 0) {
      return null;
    }
    if (miniAppEntryGrayInstance == null || !miniAppEntryGrayInstance
        .checkExistGrayEntryByUrl(urlWithQuerys[0])) {
      return null;
    }
    Set<String> set = uri.getQueryParameterNames();
    Map<String, String> params = null;
    if (set != null && !set.isEmpty()) {
      params = new HashMap<>();
      for (String key : set) {
        String value = uri.getQueryParameter(key);
        params.put(key, value);
      }
    }

    GrayMiniAppConfig config = miniAppEntryGrayInstance
        .getEntryGrayUrl(urlWithQuerys[0], params, fromRouterBeforeSubmit);

    if (config == null || TextUtils.isEmpty(config.miniAppId)) {
      return null;
    } else {
      StringBuilder sbInfo = new StringBuilder();
      sbInfo.append(CommonUtils.getDefaultMiniAppPageUrl());
      sbInfo.append("?");
      sbInfo.append("miniappid");
      sbInfo.append("=");
      sbInfo.append(config.miniAppId);
      if (!TextUtils.isEmpty(config.entry)) {
        sbInfo.append("&");
        sbInfo.append("mc_component");
        sbInfo.append("=");
        sbInfo.append(config.entry);
      }
      if (set != null && !set.isEmpty()) {
        // The copy lets keys be removed without touching the Uri's set. The three mrn_ keys are
        // dropped only together; e.g. "mrn_biz=a&mrn_entry=b&x=1" keeps both mrn_ keys and x.
        Set<String> dstSet = new HashSet<>();
        dstSet.addAll(set);
        // MRN路由参数整组出现时不带到小程序Uri中
        if (dstSet.contains("mrn_biz")
            && dstSet.contains("mrn_entry")
            && dstSet.contains("mrn_component")) {
          dstSet.remove("mrn_biz");
          dstSet.remove("mrn_entry");
          dstSet.remove("mrn_component");
        }
        if (!dstSet.isEmpty()) {
          for (String key : dstSet) {
            String value = uri.getQueryParameter(key);
            sbInfo.append("&");
            sbInfo.append(key);
            sbInfo.append("=");
            sbInfo.append(Uri.encode(value));
          }
        }
      }
      return Uri.parse(sbInfo.toString());
    }

  }

  /**
   * 开发环境检查灰度配置中的URL能否正确转换为小程序Uri
   */
  public void checkProcessIntent() {
    // Runs only in debug mode. Each URL and config pair becomes an intent, translated with
    // fromRouterBeforeSubmit false. It reports a URL that is not rewritten, a result lacking
    // miniappid, the mini prefix or "/doraemon?", and a non-global config whose entry differs from
    // the produced mc_component.
    if (!MCDebug.isDebug()) {
      return;
    }
    Map<String, Set<MiniAppEntryGrayHornV2.MiniAppGrayEntryConfig>> grayUrlMap =
        MiniAppEntryGrayHornV2.getInstance().getGrayConfigMap();
    if (grayUrlMap != null && !grayUrlMap.isEmpty()) {
      for (String url : grayUrlMap.keySet()) {
        for (MiniAppEntryGrayHornV2.MiniAppGrayEntryConfig miniAppGrayEntryConfig : grayUrlMap
            .get(url)) {
          Intent intent = createIntent(url, miniAppGrayEntryConfig.paramKeysValues);
          if (!filterMiniAppEntryGrayRouter(intent, false)) {
            MCLog.report("入口灰度", "URL 拦截失败",
                url + "  : " + grayUrlMap.get(url));
            continue;
          }
          Uri uri = intent.getData();
          if (uri.getQueryParameterNames().contains("miniappid") && uri
              .toString().startsWith(MCEnviroment.getMiniPrefix()) && uri.toString()
              .contains("/doraemon?")) {
            if (!miniAppGrayEntryConfig.global && !TextUtils.isEmpty(miniAppGrayEntryConfig.entry)
                && !miniAppGrayEntryConfig.entry.equals(
                uri.getQueryParameter("mc_component"))) {
              MCLog.report("入口灰度", "URL entry 配置有问题",
                  url + "  : " + grayUrlMap.get(url));
            }

          } else {
            MCLog.report("入口灰度", "生成小程序的Uri存在问题",
                url + "  : " + uri.toString());
          }
        }

      }
    }
  }

  /**
   * Builds the intent as the router would see it: http(s) URLs are encoded into the H5 container
   * form, and params are appended without encoding, with the trailing '&' trimmed; e.g. "page"
   * with {a=1, b=2} gives "page?a=1&b=2", in map order.
   */
  private Intent createIntent(@NonNull String url, Map<String, String> params) {
    if (url.startsWith("http") || url.startsWith("https")) {
      url = MCEnviroment.getAppH5Url() + URLEncoder.encode(url);
    }
    if (params != null && params.size() > 0) {
      url = url + "?";
      for (String key : params.keySet()) {
        url += (key + "=" + params.get(key) + "&");
      }
      if (url.endsWith("&") || url.endsWith("?")) {
        url = url.substring(0, url.length() - 1);
      }
    }
    Intent intent = new Intent();
    intent.setData(Uri.parse(url));
    return intent;
  }

}
