/*
 * Extends the base monitor report with navigation context read from the shared
 * SchemaHelper.pageHistory list. buildJson first lets the parent fill the common fields. It then
 * finds where the current page's own scheme entry sits in that history. From that point on it
 * records up to four resumed page schemes as one newline-separated string. The inherited run calls
 * this override, so the extra keys end up in the same logged JSON.
 */
package com.dianping.imagemanager.utils.monitor;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.judas.interfaces.GAActivityInfo;
import com.dianping.util.SchemaHelper;
import com.meituan.android.paladin.b;

import org.json.JSONException;
import org.json.JSONObject;

public class DPPicMonitorTask extends PicMonitorTask {
    static {
        b.a("0f0038384205b185b1f493f0eb350d46");
    }

    public DPPicMonitorTask(PicMonitorMetaData data) {
        super(data);
    }

    @Override
    protected JSONObject buildJson() {
        JSONObject json = super.buildJson();

        try {
            // index in the page history from which the scheme history is collected
            int startIndex = 0;
            // Without a page name the search is skipped and collection starts at the first history
            // entry. The scheme key is written only in this branch, even when the name is empty.
            if (viewContext instanceof GAActivityInfo) {
                String gaAcName = ((GAActivityInfo) viewContext).getPageName();
                if (!TextUtils.isEmpty(gaAcName)) {
                    for (int i = 0; i < SchemaHelper.pageHistory.size(); i++) {
                        SchemaHelper.PageInfo pageInfo = SchemaHelper.pageHistory.get(i);
                        if ("Resumed".equals(pageInfo.action) && !TextUtils.isEmpty(pageInfo.urlSchema)) {
                            Uri uri = Uri.parse(pageInfo.urlSchema);
                            // The first resumed entry whose scheme is dianping and whose host
                            // equals the page name sets the start. If none matches, startIndex
                            // stays 0.
                            if ("dianping".equals(uri.getScheme())
                                    && gaAcName.equals(uri.getHost())) {
                                startIndex = i;
                                break;
                            }
                        }
                    }
                }
                json.put("scheme", gaAcName);
            }

            StringBuilder sb = new StringBuilder();
            int count = 0;
            String lastScheme = null;
            for (int i = startIndex; i < SchemaHelper.pageHistory.size(); i++) {
                SchemaHelper.PageInfo pageInfo = SchemaHelper.pageHistory.get(i);
                if ("Resumed".equals(pageInfo.action)) {
                    // Only the previously appended scheme is compared, so the history A, A, B
                    // yields "A\nB\n" while A, B, A keeps all three lines. Each line is cut to
                    // SCHEMA_MAX_LENGTH (250) characters.
                    if (!TextUtils.isEmpty(pageInfo.urlSchema) && !pageInfo.urlSchema.equals(lastScheme)) {
                        lastScheme = pageInfo.urlSchema;
                        sb.append(pageInfo.urlSchema.length() > SCHEMA_MAX_LENGTH ?
                                pageInfo.urlSchema.substring(0, SCHEMA_MAX_LENGTH) : pageInfo.urlSchema).append("\n");
                        count++;
                        // Collection stops once four lines have been appended, even if more
                        // history remains.
                        if (count >= 4) {
                            break;
                        }
                    }
                }
            }

            json.put("schemeHistory", sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }
}
