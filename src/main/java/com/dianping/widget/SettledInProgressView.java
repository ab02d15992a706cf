/*
 * A vertical LinearLayout that meets the home-page module contract. It returns a fixed module id
 * and accepts every lifecycle, account and refresh call with an empty body, so none of those calls
 * changes it.
 */
package com.dianping.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dianping.merchant.home.hinterface.HomeViewInterface;

//入驻进度: the home header module shown to a merchant whose shop is still settling in
public class SettledInProgressView extends LinearLayout implements HomeViewInterface {

    public SettledInProgressView(Context context) {
        this(context, null);
    }

    public SettledInProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Orientation is set here, so children added later stack top to bottom.
        setOrientation(VERTICAL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public String getModuleIdentify() {
        // The same fixed id is returned for every instance, whatever its state.
        return "MTAHomeRegisterModule";
    }

    @Override
    public void accountChange() {
    }

    @Override
    public void update() {
    }

    @Override
    public void moduleRedUpdate() {
    }
}
