package com.dianping.picassomodule.widget.cssgrid;

/** One column's width or one row's height as laid out, from its template. */
public class GridTemplateDrawInfo {
    public GridTemplateDescription mGridTemplateDescription = new GridTemplateDescription();
    public float gridTemplateSize;
}
