/*
 * A fragment that lays draggable measuring bars over the screen. onCreateView inflates the layout,
 * adds one bar at half the screen height, and labels the bottom board with the current activity's
 * class name. Each bar's add button creates another bar. A drag click makes that bar current in
 * the change view. A delete click hides the change view when the deleted bar was the current one.
 * Every bar is registered with the change view, added to the container, and given the next index.
 */
package com.meituan.android.uitool.biz.measure.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.android.uitool.plugin.PxeBoardTextView;
import com.meituan.android.uitool.plugin.PxeDraggingRectView;
import com.meituan.android.uitool.plugin.PxeMeasureChangeView;
import com.meituan.android.uitool.utils.ActivityUtils2;
import com.meituan.android.uitool.utils.DisplayUtils;

public class PxeMeasureFragment extends Fragment {
    private PxeMeasureChangeView measureChangedView;

    static {
        b.a("ca43323a2d673eb31e38c6da9ff725e5");
    }

    public static PxeMeasureFragment newInstance() {
        PxeMeasureFragment fragment = new PxeMeasureFragment();
        return fragment;
    }


    /**
     * Counter for bar indexes. It starts at 0, grows by one per bar, and is never reset here.
     */
    private int index = 0;
    private FrameLayout measureContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.pxe_measure_layout), container, false);
        measureContainer = (FrameLayout) view.findViewById(R.id.measureContainer);
        measureChangedView = (PxeMeasureChangeView) view.findViewById(R.id.measureChangedView);
        // Must follow the two findViewById calls, because addMeasureBar uses both measureContainer
        // and measureChangedView.
        addMeasureBar();
        initBottom(view);
        return view;
    }

    private void addMeasureBar() {
        PxeDraggingRectView pxeDraggingRectView = new PxeDraggingRectView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(50.0F));
        // Every bar, including those added from the add button, starts at the same spot; a
        // 2400px-tall screen gives a 1200px top margin.
        params.topMargin = DisplayUtils.getScreenHeight() / 2;
        pxeDraggingRectView.setLayoutParams(params);
        pxeDraggingRectView.setOnAddClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMeasureBar();
            }
        });
        pxeDraggingRectView.setOnDragClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof PxeDraggingRectView) {
                    measureChangedView.setCurrentView((PxeDraggingRectView) v);
                }
            }
        });
        pxeDraggingRectView.setOnDeleteClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compared by identity, so deleting a bar that is not current leaves the change
                // view visible.
                if (v == measureChangedView.getCurrentRectView()) {
                    measureChangedView.setVisibility(View.GONE);
                }
            }
        });
        // Post-increment, so the first bar gets 0 and the second gets 1.
        pxeDraggingRectView.setIndex(index++);
        measureChangedView.addRectView(pxeDraggingRectView);
        measureContainer.addView(pxeDraggingRectView);
    }

    private void initBottom(View view) {
        Activity activity = ActivityUtils2.getCurrentActivity();

        String pname = "";
        // The label stays empty when there is no current activity or when it is the tool's own
        // activity.
        if (activity != null && !ActivityUtils2.isToolActivity(activity)) {
            pname = "测量 / " + activity.getClass().getName();
        }

        PxeBoardTextView pxeFpsInfo = (PxeBoardTextView) view.findViewById(R.id.pxe_view_info);
        pxeFpsInfo.setText(pname);
    }

}
