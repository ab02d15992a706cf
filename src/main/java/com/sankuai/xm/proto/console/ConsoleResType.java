/*
 * Int codes that tell plain-text console responses apart from JSON ones.
 */
package com.sankuai.xm.proto.console;

public class ConsoleResType {
    public static final int TEXT = 0;
    public static final int JSON = 1;
}
