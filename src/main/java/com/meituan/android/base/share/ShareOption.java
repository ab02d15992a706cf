/*
 * Wraps a single enabled flag that is set only by the constructor.
 */
package com.meituan.android.base.share;

public class ShareOption {

    static {
        com.meituan.android.paladin.b.a("b874d83029d3fb49c4b83e00ece04b1f");
    }

    private boolean enabled;

    public ShareOption(boolean enabled) {
        this.enabled = enabled;
    }

}
