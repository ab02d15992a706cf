/*
 * Binds a MultiScrollNumber to a decoded NumberAnimationViewModel. updateView pushes only the
 * settings that differ from the previous model, or all of them on a first bind when there is no
 * previous model. It then sets the number and increasement strings on every update. Action binding
 * adds nothing to the base wrapper.
 */
package com.dianping.base.picasso;

import android.content.Context;
import android.view.animation.LinearInterpolator;

import com.dianping.jscore.model.DecodingFactory;
import com.dianping.picasso.PicassoView;
import com.dianping.picasso.creator.BaseViewWrapper;
import com.dianping.picassocommonmodules.model.NumberAnimationViewModel;
import com.dianping.picassocommonmodules.views.MultiScrollNumber;
import com.dianping.richtext.RichTextKey;
import com.meituan.android.paladin.b;

public class NumberAnimationViewWrapper extends BaseViewWrapper<MultiScrollNumber, NumberAnimationViewModel> {
    static {
        b.a("c35914a9b35f90b7555169a758a0bbd2");
    }


    @Override
    public MultiScrollNumber createView(Context context) {
        return new MultiScrollNumber(context);
    }

    @Override
    public void updateView(MultiScrollNumber view, PicassoView picassoView, NumberAnimationViewModel newModel,
                           NumberAnimationViewModel oldModel) {
        // The interpolator and font are reapplied on every update, whatever changed.
        view.setInterpolator(new LinearInterpolator());
        view.setTextFont("icon-font.ttf");

        // numberMaps is shared static state, and the entry is added only when absent. An existing
        // mapping for this key is kept, and repeated updates do not rewrite it.
        if (!RichTextKey.numberMaps.containsKey("万")) {
            RichTextKey.numberMaps.put("万", "\ue956");
        }
        // A null oldModel marks the first bind, so every guarded setter below runs; numeric fields
        // are compared with !=.
        if (oldModel == null || newModel.numberAnimationBeginTime != oldModel.numberAnimationBeginTime) {
            view.setNumberAnimationBeginTime(newModel.numberAnimationBeginTime);
        }
        if (oldModel == null || newModel.increasementAnimationBeginTime != oldModel.increasementAnimationBeginTime) {
            view.setIncreasementAnimationBeginTime(newModel.increasementAnimationBeginTime);
        }
        // Object fields are compared with equals, so an equal but distinct value skips the setter.
        if (oldModel == null || !oldModel.numberAnimationFlags.equals(newModel.numberAnimationFlags)) {
            view.setNumberAnimationFlags(newModel.numberAnimationFlags);
        }
        if (oldModel == null || newModel.digitAnimationDuration != oldModel.digitAnimationDuration) {
            view.setDigitAnimationDuration(newModel.digitAnimationDuration);
        }
        if (oldModel == null || newModel.runAnimate != oldModel.runAnimate) {
            view.setIsRunAnimate(newModel.runAnimate);
        }
        if (oldModel == null || !oldModel.numberTextColor.equals(newModel.numberTextColor)) {
            view.setNumberTextColor(newModel.numberTextColor);
        }
        if (oldModel == null || newModel.numberTextSize != oldModel.numberTextSize) {
            view.setTextSize(newModel.numberTextSize);
        }

        if (oldModel == null || !oldModel.increasementTextColor.equals(newModel.increasementTextColor)) {
            view.setIncreasementTextColor(newModel.increasementTextColor);
        }
        if (oldModel == null || newModel.increasementTextSize != oldModel.increasementTextSize) {
            view.setIncreasementTextSize(newModel.increasementTextSize);
        }



        // These two setters are unguarded and come last, so the timing, flags, colors and sizes
        // above are already applied when the new strings arrive.
        view.setNumber(newModel.numberString);
        view.setIncreasementString(newModel.increasementString);
    }

    @Override
    public DecodingFactory<NumberAnimationViewModel> getDecodingFactory() {
        return NumberAnimationViewModel.PICASSO_DECODER;
    }

    /**
     * This wrapper has no actions of its own; binding and unbinding pass straight to the base
     * wrapper.
     */
    @Override
    protected boolean bindAction(MultiScrollNumber view, NumberAnimationViewModel model, String action) {
        return super.bindAction(view, model, action);
    }

    @Override
    protected void unbindActions(MultiScrollNumber view, NumberAnimationViewModel model) {
        super.unbindActions(view, model);
    }
}
