/*
 * Chat function for Picasso cards that is always shown. Selecting it opens a
 * VCPicassoSelectorDialog and passes it the function's type, name and JS VC name. generate returns
 * a new instance on each call through clone, which builds a fresh object rather than copying
 * fields.
 */
package com.dianping.communication.plugins.picasso;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dianping.parrot.annotation.ExtraFunctionItem;
import com.dianping.parrot.kit.commons.callback.IFunctionSelectedListener;
import com.dianping.parrot.kit.commons.function.AFunction;
import com.dianping.parrot.kit.commons.interfaces.IFunction;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

@ExtraFunctionItem(linkName = "Picasso")
public class PicassoFunction extends AFunction implements Cloneable {

    private IFunctionSelectedListener iFunctionSelectedListener = new IFunctionSelectedListener() {
        @Override
        public void onFunctionSelected(IFunction iFunction, WeakReference<Activity> context) {
            Activity activity = context.get();
            // The weak reference may have been cleared; in that case no dialog is shown.
            if (activity == null) {
                return;
            }
            VCPicassoSelectorDialog dialog = new VCPicassoSelectorDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("type", getType());
            bundle.putString("title", getName());
            bundle.putString("jsVcName", getJsVCName());
            dialog.setArguments(bundle);
            // Requires the host activity to be a FragmentActivity; the dialog is shown under the
            // tag "picasso_selector".
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "picasso_selector");
        }
    };

    static {
        PaladinResources.register("b6581cf95c5019410772794ced60b748");
    }

    public PicassoFunction() {
        super("Picasso");
    }

    @Override
    public void setListener(IFunctionSelectedListener iFunctionSelectedListener) {
        this.iFunctionSelectedListener = iFunctionSelectedListener;
    }


    @Override
    public IFunctionSelectedListener getListener() {
        return iFunctionSelectedListener;
    }

    @Override
    public int getDefIconId() {
        return 0;
    }

    @Override
    public int getType() {
        // Returns the inherited type field rather than a fixed constant like the physician item's
        // 7.
        return type;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Builds a new PicassoFunction through the constructor, so a replaced listener or other
        // state on this instance is not carried over.
        return new PicassoFunction();
    }

    @Override
    public boolean isAlwaysShow() {
        return true;
    }

    @Override
    public IFunction generate() {
        IFunction function;
        try {
            // The clone above always creates a new object; the catch exists because clone declares
            // the checked exception, and its fallback builds the same kind of instance.
            function = (IFunction) this.clone();
        } catch (CloneNotSupportedException e) {
            function = new PicassoFunction();
        }
        return function;
    }

}
