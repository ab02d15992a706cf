package com.meituan.android.uitool;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.meituan.android.uitool.biz.color.PxeColorFragment;
import com.meituan.android.uitool.biz.measure.fragment.PxeMeasureFragment;
import com.meituan.android.uitool.biz.mock.PxeMockContainerFragment;
import com.meituan.android.uitool.plugin.PxeMenu;
import com.meituan.android.uitool.utils.ApplicationSingleton;

/**
 * The UI tool's own screen behind the links {@code imeituan://www.meituan.com/food/pxe?functionType=N}
 * (the tool's menu) and {@code foodapp://www.food.example/food/pxe?functionType=7} (the debug page's
 * button): it shows the function the link names over the app's screen. Closing the menu (7) turns the
 * tool on, or offers to turn it off while it runs ({@link FoodOpenUEToolFragment}); the colour picker
 * (4), the measuring bars (0) and the mock cases (3) show their pages; a function with no page of its own here ends the screen.
 */
public class PxeFunctionActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the tool works in this application (UiTool binds none while it knows no screen of the app)
        ApplicationSingleton.bindInstance(getApplication());
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = null;
        Uri uri = getIntent().getData();
        String type = uri == null ? null : uri.getQueryParameter("functionType");
        if (String.valueOf(PxeMenu.FUNCTYPE_CLOSE_MENU).equals(type)) {
            fragment = FoodOpenUEToolFragment.newInstance();
        } else if (String.valueOf(PxeMenu.FUNCTYPE_COLOR).equals(type)) {
            fragment = PxeColorFragment.newInstance();
        } else if (String.valueOf(PxeMenu.FUNCTYPE_MEASURE).equals(type)) {
            fragment = PxeMeasureFragment.newInstance();
        } else if (String.valueOf(PxeMenu.FUNCTYPE_MOCK).equals(type)) {
            fragment = PxeMockContainerFragment.newInstance();
        }
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
