package com.dianping.serviceimpl.account;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The test host runs all tests in one process, each with a new start of the app, but the account
 * service is a static singleton: it would keep the first test's context and every listener that
 * each later start adds (the push-token upload among them, so that one sign-in sent hundreds of
 * uploads late in a run). Before each test it is dropped, so that the start makes it anew as an
 * app's first start does. Loaded by the host through META-INF/services.
 */
public class AccountResetPlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        DefaultAccountService.defaultAccountService = null;
    }
}
