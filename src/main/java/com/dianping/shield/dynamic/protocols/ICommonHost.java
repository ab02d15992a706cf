package com.dianping.shield.dynamic.protocols;

/**
 * The host of a dynamic module (its agent or page): it runs a method of the module's script by name
 * with the given arguments, as cells and views call back into the module.
 */
public interface ICommonHost {
    void callMethod(String method, Object... params);
}
