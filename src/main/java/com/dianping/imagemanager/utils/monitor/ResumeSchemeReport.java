/*
 * Adds the current page name and a short history of page resume events from PageEventLog.entries
 * to PhotoReport's JSON. If the context supplies a page name, the scan starts at the first
 * "Resumed" entry whose message is a dianping-scheme URI with that host; otherwise it starts at
 * index 0. The history keeps at most four Resumed messages, skips a message equal to the one just
 * kept, and ends each with a newline.
 */
package com.dianping.imagemanager.utils.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.judas.interfaces.GAPageProvider;
import com.dianping.util.PageEventLog;
import com.meituan.android.paladin.PaladinRecorder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 额外收集当前页面的伪全路径
 */
public class ResumeSchemeReport extends PhotoReport {
    static {
        PaladinRecorder.record("0f0038384205b185b1f493f0eb350d46");
    }

    public ResumeSchemeReport(MonitorParams report) {
        super(report);
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject result = super.buildJson();
        try {
            // 从当前页面对应的 Resumed 记录开始扫描页面路径历史
            int scanFrom = 0;
            {
                // The page name is stored under "scheme" even when it is empty or no matching
                // entry is found. In those cases the history starts at index 0.
                if (context instanceof GAPageProvider) {
                    String pageName = ((GAPageProvider) context).getPageName();
                    if (!TextUtils.isEmpty(pageName)) {
                        for (int i = 0; i < PageEventLog.entries.size(); i++) {
                            PageEventLog.Entry entry = PageEventLog.entries.get(i);
                            if ("Resumed".equals(entry.event)) {
                                Uri uri = Uri.parse(entry.message);
                                if ("dianping".equals(uri.getScheme()) && pageName.equals(uri.getHost())) {
                                    scanFrom = i;
                                    break;
                                }
                            }
                        }
                    }
                    result.put("scheme", pageName);
                }
            }
            String last = null;
            StringBuilder historyBuilder = new StringBuilder();
            int count = 0;
            for (int i = scanFrom; i < PageEventLog.entries.size(); i++) {
                PageEventLog.Entry entry = PageEventLog.entries.get(i);
                // Only adjacent repeats are dropped, because last holds the previously kept
                // message: A, A, B, A yields A, B, A.
                if ("Resumed".equals(entry.event) && !TextUtils.isEmpty(entry.message) && !entry.message.equals(last)) {// 过滤重复
                    last = entry.message;
                    historyBuilder.append(entry.message.length() > 250? entry.message.substring(0, 250) : entry.message); // 每条最多250个字符
                    historyBuilder.append("\n");
                    count++;
                    if (count >= 4) {// 最多收集4个
                        break;
                    }
                }
            }
            // Becomes an empty string when no entry qualifies.
            result.put("schemeHistory", historyBuilder.toString());
        } catch (JSONException e) {
            // A failed put leaves the keys from super and any already added in place, and the
            // object is still returned.
            e.printStackTrace();
        }

        return result;
    }
}
