/*
 * Keyed, read-only access to receipt fields; nested lists return child nodes.
 */
package com.dianping.merchant.dish.printer;

interface PrintDataNode {

    String getString(String key);
    PrintDataNode[] getObjects(String key);

    int getInt(String key);
    double getDouble(String key);
}
