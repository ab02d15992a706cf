/*
 * Sets up the page container theme so its loading, failure and empty states use the app's
 * LoadingView, FailedView and ErrorEmptyView. Each creator method builds a new view with the
 * application instance as its context, and the loading-more states reuse the same two classes as
 * first-page loading.
 */
package com.dianping.shield;

import android.view.View;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.shield.component.utils.PageContainerThemeCreator;
import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;
import com.dianping.widget.ErrorEmptyView;
import com.dianping.widget.FailedView;
import com.dianping.widget.LoadingView;

public class MerPageContainerThemeCreator extends PageContainerThemeCreator {

    public MerPageContainerThemeCreator() {
        super();
        // A fresh view per call means no view instance is shared between containers.
        setLoadingCreator(new LoadingAndLoadingMoreCreator() {
            @Override
            public View loadingView() {
                return new LoadingView(MerBaseApplication.instance());
            }

            @Override
            public View loadingFailedView() {
                return new FailedView(MerBaseApplication.instance());
            }

            @Override
            public View emptyView() {
                return new ErrorEmptyView(MerBaseApplication.instance());
            }

            @Override
            public View loadingMoreView() {
                return new LoadingView(MerBaseApplication.instance());
            }

            @Override
            public View loadingMoreFailedView() {
                return new FailedView(MerBaseApplication.instance());
            }
        });
    }
}
