/*
 * Fetches app configuration through the mapi service and, on each response, passes the server's
 * Date header to DateUtil.syncServerTime. Listener registration and config application delegate to
 * ConfigBaseTask. onRequestFinish casts the generic request and response to their mapi types and
 * hands them to handleResponse, which runs the base handling before the time sync.
 */
package com.dianping.configservice.impl;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.dianping.configservice.ConfigChangeListener;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.SecureMApiRequest;
import com.dianping.nvnetwork.util.DateUtil;
import com.dianping.serviceimpl.account.AccountManager2;
import com.dianping.util.Logger;
import com.dianping.utils.LogUtils3;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ConfigFetchTask extends ConfigBaseTask
{
  public static final String TAG;
  protected Context context;

  static
  {
    com.meituan.android.paladin.b.a("628c8e64e3d96b7d6a4cd6c59cb9ce5f");
    TAG = ConfigFetchTask.class.getSimpleName();
  }

  public ConfigFetchTask(Context context, MApiService service)
  {
    super(context, service);
    this.context = context;
  }

  @Override
  public void addListener(String key, ConfigChangeListener listener)
  {
    // Removes any existing registration of this key and listener before adding it, so repeated
    // calls do not depend on how the base add treats duplicates.
    super.removeListener(key, listener);
    super.addListener(key, listener);
  }

  @Override
  public void applyConfig(JSONObject config)
  {
    getConfig();
    super.applyConfig(config);
  }

  @Override
  protected MApiRequestSpec createRequest()
  {
    // The GET URL carries the account token as edper and the Android SDK level as sdk.
    // CacheType.DISABLED keeps each fetch from being answered out of the cache.
    Uri.Builder builder = Uri.parse("https://api.example/mapi/").buildUpon();
    builder.appendPath("appconfig.mp");
    builder.appendQueryParameter("edper", AccountManager2.getInstance(this.context.getApplicationContext()).getToken());
    builder.appendQueryParameter("sdk", Integer.toString(Build.VERSION.SDK_INT));
    return SecureMApiRequest.get2(builder.toString(), CacheType.DISABLED);
  }

  @Override
  public void handleResponse(MApiRequestSpec request, MApiResponse response)
  {
    // Base processing runs first. The header scan after it is wrapped in try, so a null header
    // list, an entry that is not a NameValuePair or a malformed date is logged instead of
    // escaping.
    super.handleResponse(request, response);
    try
    {
      List headers = response.getHeaders();
      Logger.info(TAG, "pair" + headers);
      Iterator iterator = headers.iterator();
      // 用第一个 Date 响应头同步服务器时间
      while (iterator.hasNext())
      {
        com.dianping.apache.http.NameValuePair header = (com.dianping.apache.http.NameValuePair) iterator.next();
        // The match ignores case, so a header sent as "date" also triggers the sync; only the
        // first match is used.
        if ("Date".equalsIgnoreCase(header.getName()))
        {
          DateUtil.syncServerTime(header.getValue());
          break;
        }
      }
    }
    catch (Exception e)
    {
      LogUtils3.error(TAG, e.getMessage());
    }
  }

  @Override
  public void onRequestFinish(Request2 request, Response2 response)
  {
    // These casts throw ClassCastException if a request or response of another type arrives, and
    // nothing here catches it.
    handleResponse((MApiRequestSpec) request, (MApiResponse) response);
  }
}
