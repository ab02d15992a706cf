/*
 * One row of BundleListAdapter: either a biz title carrying only bundleBiz, or a bundle row
 * carrying the MRNBundle with its name and biz copied out.
 */
package com.meituan.android.mrn.debug.adapter.bean;

import com.meituan.android.mrn.engine.MRNBundle;

/**
 * 用于 ListView 的 Bean, 含有类型和内容, 此处内容包括了 biz 中文段
 */
public class BundleListBean {
    /**
     * BundleListAdapter.getItemViewType returns type directly, so these two values decide which
     * layout a row gets.
     */
    public static int BUNDLE_BEAN_TYPE_TITLE = -1;
    public static int BUNDLE_BEAN_TYPE_CONTENT = 0;
    public MRNBundle mMRNBundle;
    public String bundleName;
    public String bundleBiz;
    public int type;

    /**
     * A null bundle still yields a content row, with fixed fallback text for name and biz.
     */
    public BundleListBean(MRNBundle bundle) {
        this.mMRNBundle = bundle;
        this.type = BUNDLE_BEAN_TYPE_CONTENT;
        this.bundleName = mMRNBundle != null ? mMRNBundle.name : "未知Name";
        this.bundleBiz = mMRNBundle != null ? mMRNBundle.biz : "未知Biz";
    }

    /**
     * Title rows have no bundle and no name; only bundleBiz is shown.
     */
    public BundleListBean(String bizName) {
        this.mMRNBundle = null;
        this.bundleName = null;
        this.type = BUNDLE_BEAN_TYPE_TITLE;
        this.bundleBiz = bizName;
    }
}
