/*
 * Registers the header view with React Native under the name "MRNListViewHeader": getName gives
 * the name the JavaScript side refers to, and createViewInstance builds a fresh MListViewHeader
 * each time React asks for one.
 */
package com.meituan.android.mrn.component.list.item;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.meituan.android.paladin.PaladinResources;

public class MListViewHeaderManager extends ViewGroupManager<MListViewHeader> {

    static {
        PaladinResources.register("fdeb5be960e18ab0dee3c80e90ba8286");
    }

    public static final String COMPONENT_NAME = "MRNListViewHeader";

    @Override
    public String getName() {
        return COMPONENT_NAME;
    }


    @Override
    public MListViewHeader createViewInstance(ThemedReactContext reactContext) {
        return new MListViewHeader(reactContext);
    }

}
