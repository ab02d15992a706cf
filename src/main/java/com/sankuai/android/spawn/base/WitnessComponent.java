/*
 * Holds a view, its owning fragment and a name for scroll-based page tracking, plus a one-way
 * triggered flag.
 */
package com.sankuai.android.spawn.base;

import android.view.View;

import com.meituan.android.paladin.PaladinResources;

public class WitnessComponent {

    private View view;

    private BaseFragment fragment;

    private String name;

    /**
     * Only markTriggered changes this flag, setting it true, and nothing in this class clears it.
     */
    private boolean triggered;

    static {
        PaladinResources.register("04d21c539357390c8ffbb9856d06c45f");
    }

    public View getView() {
        return view;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public String getName() {
        return name;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void markTriggered() {
        triggered = true;
    }

}
