/*
 * Shared base for the flow's views: a progress toggle plus a settable string map.
 */
package com.meituan.epassport.modules.password.contract;

import java.util.Map;

public interface LoadingView2 {

    void showProgress(boolean show);

    Map<String, String> getMap();

    void setMap(Map<String, String> map);


}
