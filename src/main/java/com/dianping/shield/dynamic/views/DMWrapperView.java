package com.dianping.shield.dynamic.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.shield.dynamic.objects.DynamicCellItem;
import com.dianping.shield.dynamic.objects.DynamicViewObject;

/**
 * Layout used to wrap view
 */
public class DMWrapperView extends DMMarginView {
    private DynamicViewObject provider;
    private boolean clipChildren = true;

    public DMWrapperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DMWrapperView(Context context) {
        this(context, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's sizes are kept but the modes are forced to UNSPECIFIED, so content may
        // measure larger than the parent allows.
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.UNSPECIFIED);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void refresh(Object data, DynamicCellItem item) {
        DynamicViewObject provider = ensureProvider(data, item);
        // With a null item nothing is bound, although the provider has already been ensured.
        if (item == null) {
            return;
        }

        long startTime = System.currentTimeMillis();
        provider.bindData(data, item);
        long endTime = System.currentTimeMillis();
        // The bind time in milliseconds is logged at error level on every refresh.
        Log.e("Test refresh", item.jsName + ":" + String.valueOf(endTime - startTime));
    }

    /**
     * Creates the provider and adds its view only once per wrapper. Later calls ignore data and
     * item, so a wrapper stays tied to its first item.
     */
    public DynamicViewObject ensureProvider(Object data, DynamicCellItem item) {
        if (provider == null) {
            provider = DynamicViewObject.create(item);
            provider.bindView(data, getContext(), item);

            // No child is added when the provider creates no view.
            if (provider.createView() != null) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                addView(provider.createView(), layoutParams);
            }
        }
        return provider;
    }

    public View getView(DynamicCellItem item) {
        // If getView runs before refresh, the provider is bound with null data.
        DynamicViewObject provider = ensureProvider(null, item);
        return provider.createView();
    }

    @Override
    public void setClipChildren(boolean clipChildren) {
        super.setClipChildren(clipChildren);
        this.clipChildren = clipChildren;
    }
}
