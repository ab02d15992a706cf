/*
 * Hosts the login fragment in a title-less activity and slides the content up while the soft
 * keyboard is shown. onCreate applies the themed style before setContentView and adds
 * EPassportLoginFragment only on a fresh start. It then registers itself with a KeyboardDetector
 * so that onVisibilityChanged moves the root container.
 */
package com.meituan.epassport.libcore.modules.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.theme.ThemeHolder;
import com.meituan.epassport.utils.KeyboardDetector;

@Deprecated
public class EPassportLoginActivity extends AppCompatActivity
        implements KeyboardDetector.KeyboardVisibilityListener {

    static {
        PaladinResources.register("2deda5976bc8e2b2737c5020783754df");
    }

    private View mRootView;
    private int animateY;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A style resource of -1 means no custom style. setTheme has to run before setContentView
        // for the style to reach the inflated views.
        if (ThemeHolder.theme.getStyleRes() != -1) {
            setTheme(ThemeHolder.theme.getStyleRes());
        }
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.resolve(R.layout.epassport_activity_login));
        mRootView = findViewById(R.id.container);
        animateY = getResources().getDimensionPixelSize(R.dimen.dp_70);

        EPassportLoginFragment fragment = EPassportLoginFragment.instance();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // On recreation the fragment manager restores the earlier fragment, and adding another
        // would stack a second copy. In that case the instance created above is simply not used.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNowAllowingStateLoss();
        }

        KeyboardDetector keyboardDetector = new KeyboardDetector();
        keyboardDetector.attach(this);
        keyboardDetector.setVisibilityListener(this);
    }

    @Override
    public void onVisibilityChanged(final boolean show) {
        // Moves the container up by the dp_70 dimension while the keyboard is open and back to
        // zero when it closes, animating over 100 ms.
        mRootView.animate().translationY(show ? -animateY : 0)
                .setDuration(100L);
    }

}
