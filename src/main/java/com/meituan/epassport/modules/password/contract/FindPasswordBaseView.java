/*
 * Common screen operations for every recovery step: progress, a step callback and a string
 * parameter map.
 */
package com.meituan.epassport.modules.password.contract;

import java.util.Map;

public interface FindPasswordBaseView {

    void showProgress(boolean show);

    void setOnStepCallBack(StepCallback onStepCallBack);

    Map<String, String> getMap();

    void setMap(Map<String, String> map);
}
