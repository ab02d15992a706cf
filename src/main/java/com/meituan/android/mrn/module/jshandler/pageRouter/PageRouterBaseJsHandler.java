package com.meituan.android.mrn.module.jshandler.pageRouter;

import com.meituan.android.mrn.module.jshandler.MRNBaseJsHandler;
import com.meituan.android.mrn.router.MRNPageRouterImpl;

/**
 * The base of the page-router methods a web page calls: exec gives the handler MRN's page router.
 */
public abstract class PageRouterBaseJsHandler extends MRNBaseJsHandler {

    protected MRNPageRouterImpl mPageRouter;

    @Override
    public void exec() {
        mPageRouter = new MRNPageRouterImpl();
    }
}
