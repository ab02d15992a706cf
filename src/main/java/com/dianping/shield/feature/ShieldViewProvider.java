package com.dianping.shield.feature;

/**
 * A page container's view feature, as the component config (`component/utils/ComponentConfig`,
 * `DefaultComponentConfig`) carries it; only a config subclass sets one and no caller asks anything
 * of it.
 */
public interface ShieldViewProvider {
}
