/*
 * Defines the picture item of a function menu, labelled "图片" (picture) and reporting type 2. When
 * the item is selected, its default listener asks at run time for storage read/write and camera
 * permissions. Only after they are granted does it record a click statistic and open a
 * MediaSelectionFragment over the activity. setListener swaps in a different handler, and
 * getListener returns the current one.
 */
package com.dianping.parrot.kit.commons.function;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.dianping.dppos.R;
import com.dianping.parrot.kit.album.fragment.MediaSelectionFragment;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.dianping.parrot.kit.permissions.RxPermissions;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

public class ImageFunction extends AFunction {
    static {
        b.a("7cdfff11acd835077182d9ceeabb9381");
    }

    /**
     * The default handler. A null activity from the weak reference ends it before any permission
     * request is made.
     */
    private IFunctionSelectedListener listener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction f, WeakReference<Activity> act) {
            final Activity activity = act.get();
            if (null == activity) return;
            // The three permissions are requested together, and the subscriber gets a single
            // Boolean for the whole set.
            new RxPermissions(activity)
                    .request(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                    )
                    .subscribe(new rx.functions.Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // The work happens only when the combined result is true. A denial
                            // closes the flow silently, with no statistic and no fragment.
                            if (aBoolean) {
                                String pageInfoKey = AppUtil.generatePageInfoKey(activity);
                                // The click is written against a page key built from the same
                                // activity before the fragment is shown.
                                Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_yfw171i1", null, "c_klntexcw");
                                MediaSelectionFragment mediaSelectionFragment = new MediaSelectionFragment();
                                // As in the camera item, the activity has to be a FragmentActivity
                                // for this cast to work.
                                mediaSelectionFragment.show(((FragmentActivity) activity).getSupportFragmentManager().beginTransaction(), "media");
                            }
                        }
                    });
        }
    };

    public ImageFunction() {
        super("图片");
    }

    @Override
    public void setListener(IFunctionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getDefIconId() {
        return b.a(R.drawable.bell_menuitem_photo);
    }

    @Override
    public IFunctionSelectedListener getListener() {
        return listener;
    }

    @Override
    public int getType() {
        return 2;
    }
}
