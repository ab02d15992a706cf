/*
 * Shows the last stored push report as readable text. getReport reads the push_report file from
 * the app's files directory and returns null when it is absent, too large or unreadable. onCreate
 * parses the result as JSON and writes selected fields one per line into a TextView inside a
 * ScrollView. A null or malformed report, or a missing field, ends in a toast. Any lines appended
 * before the failure stay on screen.
 */
package com.dianping.debug.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dianping.base.app.NovaActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class PushMessageActivity extends NovaActivity {

    static {
        com.meituan.android.paladin.b.a("7cf86e896a0109b0f68731facae4a8f5");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout ll = new LinearLayout(this);
        ll.setPadding(20, 20, 20, 20);
        ll.setLayoutParams(p);

        TextView tv = new TextView(this);
        String report = getReport();

        StringBuilder content = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(report);
            // sound is read as an int and the others as strings. A missing key throws and skips
            // every later field. For example, with no "groupid", Sound through Pushmsgid are still
            // shown.
            content.append("Sound=" + jsonObject.getInt("sound"));
            content.append("\r\n");
            content.append("Appname=" + jsonObject.getString("appname"));
            content.append("\r\n");
            // The url field is stored URL-encoded and is decoded as UTF-8 for display.
            content.append("URL=" + URLDecoder.decode(jsonObject.getString("url"), "utf-8"));
            content.append("\r\n");
            content.append("Content=" + jsonObject.getString("content"));
            content.append("\r\n");
            content.append("Pushmsgid=" + jsonObject.getString("pushmsgid"));
            content.append("\r\n");
            content.append("Groupid=" + jsonObject.getString("groupid"));
            content.append("\r\n");
            content.append("Pushtoken=" + jsonObject.getString("pushtoken"));
            content.append("\r\n");
            content.append("SdkVersion=" + jsonObject.getString("sdkVersion"));
            content.append("\r\n");
            content.append("\r\n");
        } catch (Exception e) {
            e.printStackTrace();
            // Reached for any exception, including a null report from getReport. content then
            // holds whatever was appended before the failure.
            showToast("没有PUSH内容");
        }
        tv.setText(content.toString());
        tv.setTextSize(16);
        tv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        ll.addView(tv);
        scrollView.addView(ll);
        setContentView(scrollView);
    }

    /**
     * Returns the whole push_report file as a String, or null when the file is missing, over 64000
     * bytes by available(), or an IOException occurs.
     */
    public String getReport() {
        File pushDir = new File(getFilesDir(), "push_report");
        if (!pushDir.exists()) {
            return null;
        }
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(pushDir);
            // available() serves as the file size here. A report over 64000 bytes is treated like
            // a missing one.
            if (fi.available() > 64000) {
                return null;
            }
            byte[] batchedData = new byte[fi.available()];
            fi.read(batchedData);
            // Bytes are decoded with the platform default charset.
            return new String(batchedData);
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early null return for oversized files, so the
            // stream is always closed once opened.
            if (fi != null) {
                try {
                    fi.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
