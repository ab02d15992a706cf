/*
 * Supplies the Shield framework's portal interfaces from MerPortalBridge. Every create method
 * returns the result of createPortalBridge, which builds a new MerPortalBridge each time, so each
 * requested interface gets its own bridge object. Their lazily cached activity and fragment are
 * therefore not shared between providers. Each return compiles because PortalBridge is assignable
 * to all six provider interfaces.
 */
package com.dianping.shield;

import android.support.annotation.NonNull;

import com.dianping.portal.feature.BindCaptureProviderInterface;
import com.dianping.portal.feature.EnvironmentParamsInterface;
import com.dianping.portal.feature.LoginProviderInterface;
import com.dianping.portal.feature.ServiceProviderInterface;
import com.dianping.portal.feature.TitleBarProviderInterface;
import com.dianping.portal.feature.UTMInterface;
import com.dianping.shield.bridge.PortalBridgeCreator;
import com.dianping.shield.manager.PortalBridge;

public class MerPortalBridgeCreator extends PortalBridgeCreator {
    @Override
    @NonNull
    public PortalBridge createPortalBridge() {
        return new MerPortalBridge();
    }

    @Override
    @NonNull
    public ServiceProviderInterface createServiceProvider() {
        // Routed through createPortalBridge, so a subclass overriding that method changes what all
        // six providers return.
        return createPortalBridge();
    }

    @Override
    @NonNull
    public LoginProviderInterface createLoginProvider() {
        return createPortalBridge();
    }

    @Override
    @NonNull
    public EnvironmentParamsInterface createEnvironmentParamsProvider() {
        return createPortalBridge();
    }

    @Override
    @NonNull
    public UTMInterface createUTMProvider() {
        return createPortalBridge();
    }

    @Override
    @NonNull
    public TitleBarProviderInterface createTitleBarProvider() {
        return createPortalBridge();
    }

    @Override
    @NonNull
    public BindCaptureProviderInterface createBindCaptureProvider() {
        // Binding capture also gets its own MerPortalBridge, built like the other providers.
        return createPortalBridge();
    }
}
