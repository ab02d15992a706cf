/*
 * Contract for a page object that takes callbacks shaped like an Activity's lifecycle, permission,
 * activity-result, new-intent, key and back events. It also offers close, reload with a Bundle and
 * hiding its title bar.
 */
package com.meituan.doraemon.container;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public interface IMimiAppPage {
    void close();

    void reload(Bundle param);

    void hideTitleBar();

    void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults);

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onBackPressed();

    boolean onNewIntent(Intent intent);

    /**
     * 检测是否需要进行跳转
     *
     * @param intent
     * @return 需要跳转时，返回处理后新的intent跳转
     */
    Intent preHandleStartActivityIntent(Intent intent);

    boolean onKeyUp(int keyCode, KeyEvent event);
}
