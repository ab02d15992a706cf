/*
 * Full-screen activity that hosts PxeMarkFragment, asks for confirmation before the user leaves,
 * and on destruction returns the shared menu and feature flags to their idle state.
 */
package com.meituan.android.uitool.biz.mark;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.UiTool;
import com.meituan.android.uitool.dialog.ThemeDialog;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.DisplayUtils;
import com.meituan.android.uitool.utils.FeatureFlags;

public class PxeMarkActivity extends AppCompatActivity {

    static {
        b.a("fc9b35827898d6be6079ebac6c808ffa");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.pxe_mark_layout));

        PxeMarkFragment fragment = PxeMarkFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();

        // Color 0 is fully transparent ARGB, so the status bar shows the content behind it.
        ActivityUtils2.setStatusBarColor(getWindow(), 0);
        ActivityUtils2.setupWindow(getWindow());
    }

    @Override
    public void onBackPressed() {
        ThemeDialog dialog = new ThemeDialog(this);
        dialog.setNegativeButton("取消退出", null);
        dialog.setPositiveButton("确定退出", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PxeMarkActivity.this.finish();
            }
        });
        dialog.setTitle("温馨提示");
        dialog.setMessage("退出前请保证标记的问题已经提交");
        dialog.setBottomLineMargin(DisplayUtils.dpToPx(17.0F));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // The menu is reset only while UiTool reports that it is running; the seek bar goes back
        // to 50 and is hidden.
        if(UiTool.isRunning()){
            UiTool.getMenu().setOnItemClickListener(null);
            UiTool.getMenu().setSeekBarVisible(false);
            UiTool.getMenu().setSeekBarProgress(50);
            UiTool.getMenu().setShowHideViewStatus(3);
            UiTool.getMenu().setMarkViewStatus(1);
        }
        // The flags are cleared in every case, so a later failed download in LongImageView can
        // again finish its activity.
        FeatureFlags.setVisible(false);
        FeatureFlags.setEnabled(false);
        super.onDestroy();
    }
}
