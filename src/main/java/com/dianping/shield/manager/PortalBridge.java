package com.dianping.shield.manager;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.dianping.portal.feature.BindCaptureProviderInterface;
import com.dianping.portal.feature.EnvironmentParamsInterface;
import com.dianping.portal.feature.LoginProviderInterface;
import com.dianping.portal.feature.ServiceProviderInterface;
import com.dianping.portal.feature.TitleBarProviderInterface;
import com.dianping.portal.feature.UTMInterface;
import com.dianping.shield.component.widgets.ScTitleBar;
import com.dianping.shield.component.widgets.ScTitleBarProvider;

/**
 * One page's way to its host app. It is bound to the fragment that hosts the page; an app's
 * subclass answers from that fragment and its activity. Campaign tags and the capture provider are
 * asked of the host activity when it offers them.
 */
public abstract class PortalBridge implements ServiceProviderInterface, LoginProviderInterface,
        EnvironmentParamsInterface, UTMInterface, TitleBarProviderInterface, BindCaptureProviderInterface {

    protected Fragment hostFragment;

    public void setHostFragment(Fragment hostFragment) {
        this.hostFragment = hostFragment;
    }

    /**
     * The host activity's Shield title bar, or null when the host has none.
     */
    public ScTitleBar getScTitleBar() {
        Activity activity = hostFragment == null ? null : hostFragment.getActivity();
        return activity instanceof ScTitleBarProvider ? ((ScTitleBarProvider) activity).getScTitleBar() : null;
    }

    private UTMInterface utmHost() {
        Activity activity = hostFragment == null ? null : hostFragment.getActivity();
        return activity instanceof UTMInterface ? (UTMInterface) activity : null;
    }

    @Override
    public String utmCampaign() {
        return utmHost() != null ? utmHost().utmCampaign() : null;
    }

    @Override
    public String utmMedium() {
        return utmHost() != null ? utmHost().utmMedium() : null;
    }

    @Override
    public String utmTerm() {
        return utmHost() != null ? utmHost().utmTerm() : null;
    }

    @Override
    public String utmSource() {
        return utmHost() != null ? utmHost().utmSource() : null;
    }

    @Override
    public String utmContent() {
        return utmHost() != null ? utmHost().utmContent() : null;
    }

    @Override
    public String fingerPrint() {
        return utmHost() != null ? utmHost().fingerPrint() : null;
    }

    @Override
    public void bindCaptureProvider() {
        Activity activity = hostFragment == null ? null : hostFragment.getActivity();
        if (activity instanceof BindCaptureProviderInterface) {
            ((BindCaptureProviderInterface) activity).bindCaptureProvider();
        }
    }
}
