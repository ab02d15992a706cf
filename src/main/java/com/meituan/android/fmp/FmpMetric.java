/*
 * Adapts page-level FMP measurements into a metrics model. fromPageMetrics copies the page name
 * and uses the FMP time as the metric value. It also fills optionTags with the timing fields and
 * the extras, and the overrides expose those values and a fixed event type.
 */
package com.meituan.android.fmp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.meituan.android.fmp.bean.PageMetrics;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.metrics.model.MetricsModel;

public final class FmpMetric extends MetricsModel {
    private double metricValue;
    private String pageName;

    static {
        PaladinResources.register("966a0441ae37debf2433e20b169293d4");
    }

    private FmpMetric() {
    }

    public static FmpMetric fromPageMetrics(PageMetrics reportTags) {
        if (reportTags == null) {
            // Null input is rejected with an unchecked exception rather than producing an empty
            // metric.
            throw new RuntimeException("reportTags为空");
        }
        FmpMetric fmpMetric = new FmpMetric();
        fmpMetric.pageName = reportTags.pageName;
        fmpMetric.metricValue = reportTags.fmpTime;
        fmpMetric.optionTags = new HashMap<>();
        // Flags sub-second loads: an fmpTime of 800 gives 1 and 1500 gives 0, while exactly 1000
        // still counts as 1.
        fmpMetric.optionTags.put("secondOpen", reportTags.fmpTime > 1000 ? 0 : 1);
        fmpMetric.optionTags.put("networkType", reportTags.pageUrl);
        fmpMetric.optionTags.put("pageType", reportTags.bundleName);
        fmpMetric.optionTags.put("URLScheme", reportTags.sourceTag);
        fmpMetric.optionTags.put("FSTime", reportTags.firstPaintTime);
        fmpMetric.optionTags.put("FMP_NODE_COUNT", reportTags.renderTime);
        fmpMetric.optionTags.put("InteractionTime", reportTags.contentTime);
        fmpMetric.optionTags.put("INTERACTION_NODE_COUNT", reportTags.layoutTime);
        fmpMetric.optionTags.put("reachFmpStage", reportTags.errorMessage);
        // 添加需要上报的附加字段
        for (Map.Entry<String, String> entry : reportTags.extras.entrySet()) {
            fmpMetric.optionTags.put(entry.getKey(), entry.getValue());
        }
        return fmpMetric;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getMetricValue() {
        return metricValue;
    }

    @Override
    public void convertToJson(JSONObject jsonObject) throws JSONException {
    }

    @Override
    public String getEventType() {
        // Both event-type getters return this same constant.
        return "mobile.view.load.page.auto";
    }

    @Override
    public String getLocalEventType() {
        return "mobile.view.load.page.auto";
    }
}
