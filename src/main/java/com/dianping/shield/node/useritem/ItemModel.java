package com.dianping.shield.node.useritem;

/**
 * The one view a row is made of when it is given whole (a loading or loading-more row): a view
 * item set on the row as its model.
 */
public class ItemModel extends ViewItem {
}
