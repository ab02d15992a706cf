package com.dianping.picasso.model;

import java.util.ArrayList;

/**
 * Stand-in for the Picasso renderer's list view model (the maker's renderer, not in the tree): a
 * view model with its section header models and, per section, its item models. The renderer
 * fills them; this stand-in only holds them.
 */
public class ListModel extends PicassoModel {

    public PicassoModel[] sectionHeaders;
    public ArrayList<ArrayList<PicassoModel>> items;
}
