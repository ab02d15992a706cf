/*
 * Installs, at construction, a loading creator through setLoadingCreator that returns a new widget
 * on each call: LoadingView while loading, FailedView on failure and ErrorEmptyView for empty
 * content. Every view is built on MerBaseApplication.instance() rather than on an activity. The
 * load-more states reuse the same widget types as the first load, so each pair looks the same.
 */
package com.dianping.shield;

import android.view.View;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.shield.component.utils.PageContainerThemeCreator;
import com.dianping.shield.feature.LoadingAndLoadingMoreCreator;
import com.dianping.widget.ErrorEmptyView;
import com.dianping.widget.FailedView;
import com.dianping.widget.LoadingView;

public class DefaultLoadingViewFactory extends PageContainerThemeCreator {
    public DefaultLoadingViewFactory() {
        this.setLoadingCreator(new LoadingAndLoadingMoreCreator() {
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
