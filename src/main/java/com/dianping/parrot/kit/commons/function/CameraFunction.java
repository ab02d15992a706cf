/*
 * Defines the camera item of a function menu, labelled "拍照" (take photo) and reporting type 2. Its
 * default listener opens a CameraFragment over the selecting activity. setListener replaces that
 * default, and getListener returns whichever listener is current.
 */
package com.dianping.parrot.kit.commons.function;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.widget.fragment.CameraFragment;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

public class CameraFunction extends AFunction {
    static {
        b.a("ec5f8a242a5b621450ba4a45f92d21b1");
    }

    /**
     * The default handler. The activity is held weakly, so the handler returns quietly once the
     * activity is gone.
     */
    private IFunctionSelectedListener cameraFunction = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction f, WeakReference<Activity> act) {
            Activity activity = act.get();
            if (null == activity) return;
            CameraFragment cameraFragment = new CameraFragment();
            // The activity must be a FragmentActivity, because the cast fails for any other
            // Activity.
            cameraFragment.show(((FragmentActivity) activity).getSupportFragmentManager().beginTransaction(), "camera");
        }
    };

    public CameraFunction() {
        super("拍照");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        cameraFunction = listener;
    }

    @Override
    public int getDefIconId() {
        return b.a(R.drawable.bell_menuitem_camera);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return cameraFunction;
    }

    @Override
    public int getType() {
        return 2;
    }
}
