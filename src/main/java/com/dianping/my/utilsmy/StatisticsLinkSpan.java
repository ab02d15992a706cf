/*
 * Makes a span of text act as a link. It is drawn in a given color without underline, and a click
 * logs a statistics event with the account id before opening the url as a view intent.
 */
package com.dianping.my.utilsmy;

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

public class StatisticsLinkSpan extends ClickableSpan {
    String url;
    Context context;
    String color;
    String pageName;
    int accountId;

    static {
        b.a("309ec3c5aaf091086ad2fa2b7712fe46");
    }

    public StatisticsLinkSpan(Context context, String pageName, String url, int accountId, String color) {
        this.context = context;
        this.url = url;
        this.color = color;
        this.pageName = pageName;
        this.accountId = accountId;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        try {
            // Color.parseColor throws on a null or unparsable string, so the catch falls back to a
            // fixed blue and the span still draws.
            ds.setColor(Color.parseColor(color));
            ds.setUnderlineText(false);
        } catch (Exception ignored) {
            ds.setColor(Color.parseColor("#1890FF"));
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null or empty url ends the click before any statistics event is logged.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("account_id", accountId);
        Statistics.getChannel("cbg").writeModelClick(pageName, "b_cbg_r3yohlzs_mc", map, "c_qvxa2ulv");

        // Web links are opened through the app's own web page scheme
        String link = "";
        if (url.startsWith("dpmer://")) {
            link = url;
        } else if (url.startsWith("http")) {
            link = "dpmer://web?url=" + url;
        }
        // Any other scheme stops here, after the click event above has already been logged.
        if (TextUtils.isEmpty(link)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        context.startActivity(intent);
    }
}
