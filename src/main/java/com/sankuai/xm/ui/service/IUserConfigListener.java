/*
 * A callback reporting the result of setting a config, along with its app key, parameter and
 * value.
 */
package com.sankuai.xm.ui.service;

public interface IUserConfigListener {
    void onSetConfigRes(int result, String appKey, String param, String value);
}
