/*
 * Callbacks a mini-app page implements so its host Activity or Fragment can forward lifecycle,
 * state-saving, result, permission, intent, key and back events to it. It also has entry points to
 * get the page's Fragment, close it, or reload it with a Bundle.
 */
package com.meituan.doraemon.sdk.container;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

/**
 * Saving state has both a pre and an after hook around the host's save. The start-activity hook
 * returns an Intent, so the page can hand back a different one than it received.
 */
public interface IMimiAppPage {

    // 当Activity或Fragment被创建的时候触发
    void onCreate(Bundle savedInstanceState);

    // 当Activity或Fragment准备可见的时候触发
    void onPreStart();

    // 当Activity或Fragment可被交互的时候触发
    void onResume();

    // 当Activity或Fragment不可被交互的时候触发
    void onPause();

    // 当Activity或Fragment被销毁的时候触发
    void onDestroy();

    // 当应用/系统内存不足的时候触发
    void onLowMemory();

    // 保存宿主Activity的状态
    void onPreSaveInstanceState(Bundle outState);

    // 恢复宿主Activity的状态
    void onPreRestoreInstanceState(Bundle savedInstanceState);

    // 保存宿主Activity的状态之后触发
    void onAfterSaveInstanceState(Bundle outState);

    // 当Activity触发startActivity或startActivityForResult的时候触发
    Intent preHandleStartActivityIntent(Intent intent);

    // 当Activity或Fragment触发onActivityResult的时候触发
    void onActivityResult(int requestCode, int resultCode, Intent data);

    // 当Activity或Fragment触发onRequestPermissionsResult的时候触发
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    // 当宿主Activity触发onNewIntent的时候触发
    boolean onNewIntent(Intent intent);

    // 当宿主Activity触发onKeyUp的时候触发
    boolean onKeyUp(int keyCode, KeyEvent event);

    // 当宿主Activity触发onBackPressed的时候触发
    boolean onBackPressed();

    // 获取Fragment
    Fragment getFragment();

    // 外部调起入口，主动走关闭流程
    void close();

    // 外部调起入口，主动刷新页面
    void reload(Bundle bundle);
}
