package com.dianping.shield.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dianping.eunomia.ModuleManager;

/**
 * Shield's debug panel: its button asks for the module config (modulesconfig.bin) again, after the
 * host's callback has run (the host clears its answer cache, so the config comes from the server).
 */
public class DebugFragment extends Fragment {

    private ModuleConfigReqClickCallback moduleConfigReqClickCallback;

    public void setModuleConfigReqClickCallback(ModuleConfigReqClickCallback callback) {
        this.moduleConfigReqClickCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        Button request = new Button(inflater.getContext());
        request.setText("重新请求模块配置");
        request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moduleConfigReqClickCallback != null) {
                    moduleConfigReqClickCallback.onModuleConfigReqClick();
                }
                ModuleManager.getInstance().refreshIfDue();
            }
        });
        root.addView(request);
        return root;
    }
}
