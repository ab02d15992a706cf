/*
 * Hosts the registration fragment in a title-less window and lifts its container when the soft
 * keyboard appears. The activity registers itself as the keyboard listener, so onVisibilityChanged
 * receives each show and hide.
 */
package com.meituan.epassport.libcore.modules.register;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.utils.KeyboardDetector;

@Deprecated
public class EPassportRegisterActivity extends AppCompatActivity
        implements KeyboardDetector.KeyboardVisibilityListener {

    private View mRootView;
    private int animateY;

    static {
        PaladinResources.record("681f76e10ad0dabf9e3c0edf35a0d940");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(PaladinResources.resolve(R.layout.epassport_activity_register));

        // A restored state means the fragment manager has already re-added the fragment, so adding
        // it again would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, EPassportRegisterFragment.instance())
                    .commitNowAllowingStateLoss();
        }

        final KeyboardDetector keyboardDetector = new KeyboardDetector();
        keyboardDetector.attach(this);
        keyboardDetector.setVisibilityListener(this);
        final Resources resources = getResources();
        // A dimension is converted to whole pixels, so the slide distance matches across screen
        // densities.
        animateY = resources.getDimensionPixelSize(R.dimen.dp_84);
        mRootView = findViewById(R.id.container);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When the keyboard shows, the container slides up by animateY pixels; when it hides, it
        // returns to zero. Either move lasts 100 ms.
        mRootView.animate().translationY(visible ? -animateY : 0).setDuration(100);
    }
}
