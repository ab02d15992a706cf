/*
 * Wraps the platform MapView so it can serve as a React Native view. The constructor records the
 * map type and the creation time, parses business info from the React context, and hands all three
 * to an MRNMapViewDelegate built with a final flag of false. requestLayout adds a posted measure
 * and layout at the current exact size. onLayout reports, once per instance, how long the view
 * took from creation to its first layout, through MRNLog.
 */
package com.meituan.android.mrn.component.map.view.map;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.View;

import com.facebook.react.uimanager.ThemedReactContext;
import com.meituan.android.mrn.component.map.MRNMapExtraProvider;
import com.meituan.android.mrn.component.map.utils.ConvertUtil;
import com.meituan.android.mrn.component.map.utils.MRNLog;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.qcs.android.map.AbstractMapView;
import com.meituan.qcs.android.map.MapView;

public class MRNMapView extends MapView implements IMRNMapView {
    private int mapType;

    private ConvertUtil.BizInfo bizInfo;

    /**
     * Start time supplied by the caller. onLayout subtracts it from SystemClock.elapsedRealtime(),
     * so it has to come from that same clock for the logged duration to make sense.
     */
    private long createTimestamp;

    /**
     * Becomes true after the first onLayout, so the timing is logged for the first layout pass
     * only.
     */
    private boolean hasLayout = false;

    private MRNMapViewDelegate mapViewDelegate;

    static {
        PaladinResources.register("76a456146d1da02a2a4a0be5c201ccd2");
    }

    public MRNMapView(@NonNull ThemedReactContext context, int mapType, MRNMapExtraProvider mapExtraProvider, long createTimestamp) {
        super(context, mapType, AbstractMapView.Platform.MRN);
        this.mapType = mapType;
        this.createTimestamp = createTimestamp;
        this.bizInfo = ConvertUtil.parseUri(context);
        // The delegate receives the same bizInfo and createTimestamp the view keeps. The final
        // false is the one argument that differs from the texture variant, which passes true.
        this.mapViewDelegate = new MRNMapViewDelegate<>(this, context, mapExtraProvider, bizInfo, createTimestamp, false);
    }

    @Override
    public int getMapType() {
        return mapType;
    }

    @Override
    public MRNMapViewDelegate getMapViewDelegate() {
        return mapViewDelegate;
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Force a measure and layout pass with the current size once the request is handled
        post(new Runnable() {
            @Override
            public void run() {
                // Exact specs built from the current width and height keep this view's own size
                // unchanged during the forced pass.
                measure(View.MeasureSpec.makeMeasureSpec(getWidth(),
                        View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(getHeight(),
                                View.MeasureSpec.EXACTLY));
                layout(getLeft(), getTop(), getRight(), getBottom());
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Example: a view created at 1000 ms elapsed and first laid out at 1350 ms logs 350 ms,
        // and later passes skip the log.
        if (!hasLayout) {
            MRNLog.onMapLayout(mapType, bizInfo, SystemClock.elapsedRealtime() - createTimestamp, false);
            hasLayout = true;
        }
        super.onLayout(changed, l, t, r, b);
    }
}
