/*
 * Holds the nine pub-module protocol URI codes in one static HashSet, filled by a double-brace
 * initializer that creates an anonymous HashSet subclass, so other code can check a URI with
 * contains.
 */
package com.sankuai.xm.pub.util;

import java.util.HashSet;

public class PubProtoUriSet
{
    // protocol URIs handled by the pub module
    public static final HashSet<Integer> PUB_URIS = new HashSet<Integer>() {
        {
            add(26869777);
            add(26869778);
            add(26869761);
            add(26869762);
            add(26869773);
            add(26869775);
            add(26869769);
            add(26869770);
            add(26869803);
        }
    };
    
}
