/*
 * A dynamic modules fragment driven by the Picasso mapping. In onCreate it reads its host name
 * from the "picassojs" string parameter. Once the page container reports that the view height is
 * finished, it sends onCancel to the dynamic executor, and each page-info reload sends onRetry.
 * Both signals go only to executors that implement PicassoStatTracker.StatCallback. It also caches
 * a monitoring key of type PICASSOMODULESVC and passes item refreshes on to the dynamic host.
 */
package com.dianping.picassomodule.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picassomodule.mapping.PicassoModuleMapping;
import com.dianping.picassomodule.utils.PicassoStatTracker;
import com.dianping.shield.component.widgets.PageContainerRecyclerView;
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
import com.dianping.shield.dynamic.protocols.ComputingItem;
import com.dianping.shield.monitor.ShieldGAType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PicassoModulesFragment extends DynamicModulesFragment {

    private String hostName;
    private com.dianping.shield.monitor.ShieldGAKey shieldGAInfo;

    static {
        com.meituan.android.paladin.b.a("f1c0b39845efad5e40e2dc6b4e4a2721");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getHostName returns this value, which stays null until onCreate has run.
        hostName = getStringParam("picassojs");
    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Without a common page container no listener is attached, so this path never sends
        // onCancel.
        if(getCommonPageContainer() != null){
            getCommonPageContainer().a(new PageContainerRecyclerView.b() {
                @Override
                public void onViewHeightFinish() {
                    // Executors that don't implement StatCallback get no cancel signal.
                    if(getDynamicExecutor() != null && getDynamicExecutor() instanceof PicassoStatTracker.StatCallback){
                        ((PicassoStatTracker.StatCallback) getDynamicExecutor()).onCancel();
                    }
                }

                @Override
                public void onCountFinish() {

                }
            });
        }

        return view;
    }

    @Override
    protected com.dianping.shield.dynamic.mapping.DynamicMapping getDynamicMapping() {
        return PicassoModuleMapping.INSTANCE;
    }

    @NotNull
    @Override
    public String getHostName() {
        return hostName;
    }

    @Override
    protected void loadPageInfo() {
        // super runs first, so the reload starts before onRetry is reported.
        super.loadPageInfo();

        if(getDynamicExecutor() != null && getDynamicExecutor() instanceof PicassoStatTracker.StatCallback){
            ((PicassoStatTracker.StatCallback) getDynamicExecutor()).onRetry();
        }
    }

    @NotNull
    @Override
    public com.dianping.shield.monitor.ShieldGAKey getShieldGAInfo() {
        // The key is built lazily from the alias at the first call and then reused.
        if (shieldGAInfo == null)
            shieldGAInfo = new com.dianping.shield.monitor.ShieldGAKey(ShieldGAType.PICASSOMODULESVC, getAliasName());
        return shieldGAInfo;
    }

    @Override
    public void refreshHostViewItem(@NotNull ComputingItem computingItem) {
        if (getDynamicHost() != null) {
            getDynamicHost().refreshHostViewItem(computingItem);
        }
    }

}
