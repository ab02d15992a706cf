/*
 * Lifecycle contract for models; BaseModel uses onDestroy to abort its pending requests.
 */
package com.dianping.mvp;

public interface IModel {

    public void onDestroy();
}
