package com.dianping.shield.node.useritem;

import java.util.HashMap;

/**
 * How one row of a section is to be made, given ahead of the row itself (the rows of a staggered
 * grid): its model, and the style and attributes its views read.
 */
public class RowConfig {
    public ItemModel model;
    public HashMap<String, Object> style;
    public HashMap<String, Object> attributes;
}
