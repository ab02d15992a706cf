/*
 * Bridge module "moduleStatistics" whose click and view methods each write one model event on the
 * host's main thread. The whole JSON argument is turned into a map by BrandUtils.toMap. The page
 * key comes from AppUtil.generatePageInfoKey on the host context, and the event goes to the
 * Statistics channel named by "category", with "bid" and "cid". A null argument is skipped, and
 * the callback is never invoked.
 */
package com.dianping.picassomodule.module;

import com.dianping.picassocontroller.annotation.PCSBMethod;
import com.dianping.picassocontroller.annotation.PCSBModule;
import com.dianping.picassocontroller.bridge.PicassoCallback;
import com.dianping.picassocontroller.vc.PicassoVCHost;
import com.dianping.picassocontroller.vc.PicassoHost;
import com.dianping.shield.dynamic.utils.BrandUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.Paladin;

import java.util.Map;

import org.json.JSONObject;

@PCSBModule(name = "moduleStatistics", isExported = true)
public class PMStatisticsModule {
    // Paladin class registration
    static {
        Paladin.record("9c233a0db35c6de803b9e629e89d8342");
    }

    @PCSBMethod
    public void click(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs inside the runnable, so a null argument still posts a task
                // that then does nothing.
                if (jsonObject != null) {
                    // The full object goes into the value map, so category, bid and cid are also
                    // included among the reported values.
                    Map<String, Object> valueMap = BrandUtils.toMap(jsonObject);
                    String pageName = AppUtil.generatePageInfoKey(host.getContext());
                    // optString turns absent keys into empty strings rather than null, so a
                    // missing category, bid or cid is passed on as "".
                    Statistics.getChannel(jsonObject.optString("category")).writeModelClick(pageName, jsonObject.optString("bid"), valueMap, jsonObject.optString("cid"));
                }
            }
        });
    }

    @PCSBMethod
    public void view(final PicassoHost host, final JSONObject jsonObject, final PicassoCallback callback) {
        ((PicassoVCHost) host).runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (jsonObject != null) {
                    Map<String, Object> valueMap = BrandUtils.toMap(jsonObject);
                    String pageName = AppUtil.generatePageInfoKey(host.getContext());
                    // Same inputs as click; only the write call differs, recording a view instead
                    // of a click.
                    Statistics.getChannel(jsonObject.optString("category")).writeModelView(pageName, jsonObject.optString("bid"), valueMap, jsonObject.optString("cid"));
                }
            }
        });
    }
}
