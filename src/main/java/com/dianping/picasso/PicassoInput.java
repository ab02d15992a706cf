package com.dianping.picasso;

/**
 * A Picasso card to compute: the layout script by its name, the data it lays out and its width.
 * A chat message holds it once it is computed.
 */
public class PicassoInput {

    public String name;
    public String layoutString;
    public String jsonData;
    public int width;
    /** The view model computed for the card; null until it is computed. */
    public com.dianping.picasso.model.PicassoModel viewModel;
}
