/*
 * Fragment that inflates a color-taking view aimed at the top activity's decor view, plus an info
 * bar naming that activity. Each of the two steps looks up the top activity on its own and skips
 * its work when that activity is missing or destroyed.
 */
package com.meituan.android.uitool.biz.color;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.plugin.PxeBoardTextView;
import com.meituan.android.uitool.plugin.PxeTakeColorView;
import com.meituan.android.uitool.utils.ActivityUtils2;

public class PxeColorFragment extends Fragment {

    static {
        b.a("1ddbc10884a2c3ae549e1691f9777129");
    }

    public static PxeColorFragment newInstance() {
        return new PxeColorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.pxe_color_layout), container, false);

        PxeTakeColorView takeColorView = view.findViewById(R.id.pxe_color_view);
        // With no live top activity, the color view gets no target.
        Activity activity = ActivityUtils2.getTopActivity();
        if(activity != null && !ActivityUtils2.isActivityDestroyed(activity)) {
            // The decor view is the top-level view of the whole window.
            takeColorView.setTargetView(activity.getWindow().getDecorView());
        }

        initBottom(view);

        return view;
    }

    private void initBottom(View view){
        // This stays empty when there is no live activity, so the bar then shows nothing.
        String infoStr = "";
        Activity activity = ActivityUtils2.getTopActivity();
        if(activity != null && !ActivityUtils2.isActivityDestroyed(activity)){
            // A fixed label followed by the activity's fully qualified class name.
            infoStr = "四角颜色测量器 / " + activity.getClass().getName();
        }

        PxeBoardTextView infoView = view.findViewById(R.id.pxe_view_info);
        infoView.setText(infoStr);
    }
}
