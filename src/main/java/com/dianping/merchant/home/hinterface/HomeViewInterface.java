/*
 * Contract mirroring Activity lifecycle callbacks, plus a module identifier and hooks for account
 * changes, updates and red-alert refresh.
 */
package com.dianping.merchant.home.hinterface;

import android.os.Bundle;

public interface HomeViewInterface {
     void onCreate(Bundle savedInstanceState);
     void onPause();
     void onResume();
     void onStop();
     void onDestroy();
     String getModuleIdentify();
     void accountChange();
     void update();
     void moduleRedUpdate();
}
