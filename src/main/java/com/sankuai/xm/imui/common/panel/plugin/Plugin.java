package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.base.lifecycle.LifecycleService;
import com.sankuai.xm.base.util.permission.PermissionUtils;

/**
 * One option of the send panel's extra options (the grid that 更多 opens): its icon over its name;
 * a tap asks for the permissions the option needs and, once they are granted, the option does its
 * work (in {@link #onRequestPermissionsResult}).
 */
public abstract class Plugin extends LinearLayout {

    protected final Context context;

    public Plugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(context);
        icon.setImageResource(getPluginIcon());
        addView(icon);
        TextView name = new TextView(context);
        name.setText(getPluginName());
        addView(name);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissions();
            }
        });
    }

    protected abstract String getPluginName();

    protected abstract int getPluginIcon();

    /** Asks for what the option needs (see {@link #checkPermissions}). */
    protected abstract void requestPermissions();

    /** Asks the user for the permissions not yet granted; the answer (or, all held, at once all granted) goes to {@link #onRequestPermissionsResult}. */
    protected void checkPermissions(final int requestCode, final String[] permissions, String rationale) {
        PermissionUtils.requestPermissionsInFragment(LifecycleService.getInstance().getTopActivity(), requestCode, permissions, rationale,
                new PermissionUtils.FragmentResultCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        int[] granted = new int[permissions.length]; // each PERMISSION_GRANTED (0)
                        onRequestPermissionsResult(requestCode, permissions, granted);
                    }

                    @Override
                    public void onFragmentResult(android.app.Fragment fragment, int code, String[] asked, int[] grantResults) {
                        onRequestPermissionsResult(code, asked, grantResults);
                    }
                });
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
