package com.dianping.base.basic;

import com.dianping.app.DPFragment;

/**
 * One page of a picture pager; its arguments hold the page's object ("page") and, for the page
 * opened first, its bitmap ("bitmap", with "current" set).
 */
public class ScreenSlidePageFragment extends DPFragment {

    /** The category the page belongs to. */
    public String categoryTag;
}
