/*
 * Holds a fixed set of protocol uri values, filled once by an instance initializer in an anonymous
 * HashSet subclass, so a uri can be checked with contains.
 */
package com.sankuai.xm.im.util;

import java.util.HashSet;

public class IMProtoUriSet {

    public static final HashSet<Integer> IM_URIS = new HashSet<Integer>() {{
        add(26279937);
        add(26279938);
        add(26279939);
        add(26279940);
        add(26279960);
        add(26279964);
        add(26280239);
        add(26280240);
        add(26280237);
        add(26280238);
    }};
}
