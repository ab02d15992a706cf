/*
 * Connects the indicator model to IndicatorView for the renderer. createView builds the view, and
 * updateFrame sizes and positions it from the model's view params. updateView copies style and
 * color and then calls apply(), so the view's recorded state reaches its progress bar.
 */
package com.dianping.picassocontroller.render.list;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picasso.model.PicassoModel;

/**
 * Binds an IndicatorModel to an IndicatorView.
 */
public class IndicatorWrapper extends BaseViewWrapper<IndicatorView, IndicatorModel> {

    @Override
    public IndicatorView createView(Context context) {
        return new IndicatorView(context);
    }

    @Override
    public void updateFrame(View view, PicassoModel model) {
        // With no params yet, new FrameLayout params carry the size, with x and y as left and top
        // margins.
        if (view.getLayoutParams() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(model.getViewParams().width, model.getViewParams().height);
            params.leftMargin = model.getViewParams().x;
            params.topMargin = model.getViewParams().y;
            view.setLayoutParams(params);
        } else if (!(view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            view.getLayoutParams().width = model.getViewParams().width;
            view.getLayoutParams().height = model.getViewParams().height;
        } else {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.width = model.getViewParams().width;
            params.height = model.getViewParams().height;
            params.leftMargin = model.getViewParams().x;
            params.topMargin = model.getViewParams().y;

            // Setting the same params object again requests a layout with the changed values.
            view.setLayoutParams(params);
        }
    }

    @Override
    public void updateView(IndicatorView view, PicassoView picassoView, IndicatorModel model, IndicatorModel lastModel) {

        // The bar is rebuilt only on first bind or on a style change, because setStyle replaces
        // the child view.
        if (lastModel == null || model.style != lastModel.style) {
            view.setStyle(model.style);
        }

        if (TextUtils.isEmpty(model.color)) {
            view.setColor(null);
        } else {
            // An unparsable color string is logged and treated as no color, which clears the tint
            // instead of failing the bind.
            try {
                view.setColor(Color.parseColor(model.color));
            } catch (final Exception e) {
                e.printStackTrace();
                view.setColor(null);
            }
        }

        // Pushes the stored state, including the tint, onto the bar.
        view.apply();
    }

    @Override
    public DecodingFactory<IndicatorModel> getDecodingFactory() {
        return IndicatorModel.DECODER;
    }
}
