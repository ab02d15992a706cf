package com.dianping.picasso.model;

/**
 * Stand-in for the Picasso renderer's scroll view model (the maker's renderer, not in the tree): a
 * view model with its content offsets in dp (null when the page leaves them unset). The renderer
 * fills them; this stand-in only holds them.
 */
public class ScrollViewModel extends PicassoModel {

    public Number contentOffsetX;
    public Number contentOffsetY;
}
