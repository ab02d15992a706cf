package com.dianping.shield.node.useritem;

/**
 * One view a module asks the page to show: its kind (the view type its views are made and reused
 * by), the data it is bound with, and when it counts as exposed.
 */
public class ViewItem {
    public String viewType;
    public Object data;
    public ExposeInfo exposeInfo;
}
