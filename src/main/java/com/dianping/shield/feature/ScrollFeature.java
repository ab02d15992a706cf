package com.dianping.shield.feature;

/**
 * A page container's scroll feature, as the component config (`component/utils/ComponentConfig`,
 * `DefaultComponentConfig`) carries it; none is set by default and no caller asks anything of it.
 */
public interface ScrollFeature {
}
