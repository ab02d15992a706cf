/*
 * A clickable text span drawn in a configured color without underline. When tapped, it records a
 * click event carrying the shop account id, then opens the link through a view intent. Links that
 * already use the app scheme open directly. http and https links are wrapped in the app's web
 * route, and other links are ignored after the event is recorded.
 */
package com.dianping.utilsmy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

import java.util.HashMap;
import java.util.Map;

public class RichClickText extends ClickableSpan {

    String link;
    Context context;
    String colorStr;
    String pageInfoKey;
    int shopAccountId;

    static {
        b.a("2822b709e177fdb12d3a4a8c9e63f268");
    }


    public RichClickText(Context context, String pageInfoKey, String link, int shopAccountId, String colorStr) {
        this.context = context;
        this.link = link;
        this.colorStr = colorStr;
        this.pageInfoKey = pageInfoKey;
        this.shopAccountId = shopAccountId;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        super.updateDrawState(paint);
        try {
            // An unparsable colorStr falls back to the fixed blue below.
            paint.setColor(Color.parseColor(colorStr));
            paint.setUnderlineText(false);
        } catch (Exception e) {
            paint.setColor(Color.parseColor("#1890FF"));
            paint.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(@NonNull View widget) {
        if (TextUtils.isEmpty(link)) {
            return;
        }
        {
            Map<String, Object> map = new HashMap<>();
            map.put("account_id", shopAccountId);
            // The event is written before the scheme check, so a link that is later ignored is
            // still counted.
            Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_cbg_r3yohlzs_mc", map, "c_qvxa2ulv");
        }

        String page = "";
        if (link.startsWith("dpmer://")) {
            page = link;
        } else if (link.startsWith("http")) {
            page = "dpmer://web?url=" + link;
        }
        if (TextUtils.isEmpty(page)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        context.startActivity(intent);
    }
}
