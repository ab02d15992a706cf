package com.dianping.picasso.model;

/**
 * Stand-in for the Picasso renderer's first-screen marker (the maker's renderer, not in the tree):
 * a view model that tells whether its view tree is the same as an earlier model's and whether it
 * covers the lower half of the screen.
 */
public interface IPicassoFST {
    boolean isStable(PicassoModel oldModel);

    boolean isCoverage();
}
