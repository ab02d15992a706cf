package com.dianping.picasso;

import com.dianping.picasso.creator.BaseViewWrapper;

/**
 * Stand-in for the Picasso renderer's map of view kinds (the maker's renderer, not in the tree):
 * the wrapper that makes and updates the views of a model type. The stand-in renderer draws no
 * view tree, so it knows no view kind: a page's child views are not built (null).
 */
public class PicassoViewMap {

    public static BaseViewWrapper getViewWrapper(int type) {
        return null;
    }
}
