package com.dianping.gcmrnmodule.wrapperviews.shadow;

import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * The shadow node of a module wrapper view: the wrapper views take part in layout as plain
 * containers.
 */
public class MRNModuleBaseWrapperShadowView extends LayoutShadowNode {
}
