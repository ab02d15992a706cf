/*
 * Groups one single-method listener per lifecycle event: init, appear, disappear, release,
 * visible, hidden, changed, root view shown and root view hidden. Each listener extends
 * IContainerPlugin and receives the container's parameter source, so a plugin implements only the
 * events it needs. The order in which events fire is set by the caller that dispatches them, not
 * by these types.
 */
package com.meituan.doraemonpluginframework.sdk.contract;

public interface ContainerLifecycleCallbacks {

    interface ContainerInitListener extends IContainerPlugin {
        void onContainerInit(ContainerParamsSource containerParams);
    }

    interface ContainerAppearListener extends IContainerPlugin {
        void onContainerAppeared(ContainerParamsSource containerParams);
    }

    interface ContainerDisappearListener extends IContainerPlugin {
        void onContainerDisappeared(ContainerParamsSource containerParams);
    }

    interface ContainerReleaseListener extends IContainerPlugin {
        void onContainerReleased(ContainerParamsSource containerParams);
    }

    interface ContainerShowListener extends IContainerPlugin {
        void onContainerVisible(ContainerParamsSource containerParams);
    }

    interface ContainerHideListener extends IContainerPlugin {
        void onContainerHidden(ContainerParamsSource containerParams);
    }


    interface ContainerChangeListener extends IContainerPlugin {
        void onContainerChanged(ContainerParamsSource containerParams);
    }

    interface RootViewShowListener extends IContainerPlugin {
        void onRootViewShow(ContainerParamsSource containerParams);
    }

    interface RootViewHideListener extends IContainerPlugin {
        void onRootViewHide(ContainerParamsSource containerParams);
    }


}
