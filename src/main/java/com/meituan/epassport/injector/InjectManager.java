/*
 * Lazily creates one process-wide AccountComponent from the context given on the first getInstance
 * call and exposes it, plus a ComponentReflectionInjector wrapping it, through a singleton. Later
 * calls ignore their context argument and return the existing instance.
 */
package com.meituan.epassport.injector;

import android.content.Context;

import com.meituan.epassport.network.RestfulApiModule;

public class InjectManager implements Injector {
    private static volatile InjectManager sInjectManager;
    private static AccountComponent sAccComponent;
    private static ComponentReflectionInjector<AccountComponent> sInjector;

    private InjectManager() {
    }

    public static InjectManager getInstance(Context context) {
        if (sInjectManager == null) {
            synchronized (InjectManager.class) {
                // Both static fields are set before the volatile sInjectManager is written, so a
                // thread that sees a non-null instance also sees the component and injector.
                if (sInjectManager == null) {
                    sAccComponent = DaggerAccountComponent.builder().contextModule(new ContextModule(context)).restfulApiModule(new RestfulApiModule()).build();
                    sInjector = new ComponentReflectionInjector<>(AccountComponent.class, sAccComponent);
                    sInjectManager = new InjectManager();
                }
            }
        }
        return sInjectManager;
    }

    public AccountComponent getAccountComponent() {
        return sAccComponent;
    }

    @Override
    public void inject(Object object) {
        if (sInjector != null) {
            sInjector.inject(object);
        }
    }
}
