/*
 * Shows the page name that DebugMonitor recorded and the text of each map in its requestLog.
 * Entries are labelled in turn as 前置请求 and 正式请求, matching the pairs that addRequestPair stores.
 */
package com.dianping.prenetwork.debug;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dianping.dppos.R;

public class MismatchFragment extends Fragment {

    private TextView textPage, textRequest;

    static {
        com.meituan.android.paladin.b.a("2a298cee8dc02acef43f375229d0486e");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.meituan.android.paladin.b.a(R.layout.prefetch_mismatch), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        textPage = (TextView) getView().findViewById(R.id.text_page);
        textRequest = (TextView) getView().findViewById(R.id.text_request);
        // If currentPage was never set, string concatenation shows the text "null".
        textPage.setText("页面：" + DebugMonitor.getInstance().currentPage);
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < DebugMonitor.getInstance().requestLog.size(); i++) {
            // An even index starts a pair and an odd index ends it, followed by a blank line.
            // Example: four maps print as pairs (0,1) and (2,3). Each map is shown through its
            // toString form.
            if (i % 2 == 0) {
                buffer.append("前置请求 \n");
                buffer.append(DebugMonitor.getInstance().requestLog.get(i));
                buffer.append("\n");
            } else {
                buffer.append("正式请求 \n");
                buffer.append(DebugMonitor.getInstance().requestLog.get(i));
                buffer.append("\n\n");
            }
        }
        textRequest.setText(buffer);
    }

}
