/*
 * Routes clicks on the country-code group to AbsPrettyRegisterActivity.onCountryClick, which opens
 * the country popup list built in initPopupWindow.
 */
package com.meituan.epassport.component.register;

import android.view.View;

final class CountryClickListener implements View.OnClickListener{
    private final AbsPrettyRegisterActivity activity;

    private CountryClickListener(AbsPrettyRegisterActivity activity){
        this.activity=activity;
    }

    public static View.OnClickListener of(AbsPrettyRegisterActivity activity){
        return new CountryClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onCountryClick(view);
    }
}
