/*
 * A plain record of one debug log entry, which PicassoDebugClient.send turns into JSON field by
 * field.
 */
package com.dianping.picassomodule.debug;

public class DebugMessage {

    public int type;
    public String pageName;
    public String moduleName;
    public String time;
    public String level;
    public String content;

    static {
        com.meituan.android.paladin.b.a("a33af5bbfb7d044c07346143f6bb0370");
    }

}
