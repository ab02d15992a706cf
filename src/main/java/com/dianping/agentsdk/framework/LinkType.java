package com.dianping.agentsdk.framework;

/**
 * How a section joins the section before it and the one after it on a Shield page: by default, linked
 * (no gap between them), or kept apart.
 */
public final class LinkType {

    private LinkType() {
    }

    public enum Previous {
        DEFAULT,
        LINK_TO_PREVIOUS,
        DISABLE_LINK_TO_PREVIOUS
    }

    public enum Next {
        DEFAULT,
        LINK_TO_NEXT,
        DISABLE_LINK_TO_NEXT,
        LINK_UNSAFE_BETWEEN_GROUP
    }
}
