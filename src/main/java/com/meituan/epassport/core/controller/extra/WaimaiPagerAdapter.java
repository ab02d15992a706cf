/*
 * Extends the default adapter by inserting a checkbox row into each page, relabeling the buttons
 * when bit 11 is set, and routing clicks through its own listeners with separate stat event ids.
 * Each row is inflated, placed at a fixed child index, given a top margin, and made to toggle its
 * checkbox on click. Both click gates always allow the click.
 */
package com.meituan.epassport.core.controller.extra;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.core.view.ViewUtils;
import com.meituan.epassport.core.view.basis.SimpleCheckbox;
import com.meituan.epassport.track.StatUtil;

public class WaimaiPagerAdapter extends DefaultPagerAdapter {

    /**
     * Set when the matching page is bound and replaced each time that page is instantiated again.
     */
    protected SimpleCheckbox accountCheckbox;
    protected SimpleCheckbox mobileCheckbox;

    static {
        PaladinResources.register("042f7285500c1a12f83d43140c7cb97c");
    }

    @Override
    protected void bindAccountViews(LinearLayout accountLayout) {
        super.bindAccountViews(accountLayout);
        // With bit 11 set, the account button and the username hint switch to the verify wording.
        if (LoginTypeFlags.hasBit11(loginMode)) {
            accountButton.setText(R.string.epassport_verify_user);
            usernameInput.setHint(R.string.epassport_pretty_waimai_hint);
        }

        // Inserted as child 3 of the account page; the mobile page uses child 4.
        accountCheckbox = addCheckbox(accountLayout, 3);
        accountButton.setOnClickListener(WaimaiPagerAltClickListener.create(this));
    }

    void onAccountLoginClick(View v) {
        if (allowAccountClick()) {
            StatUtil.onClick("40629449", "c_iydqno8j", "b_dhj1scn4");
            loginCallback.loginWithAccount(buildAccountLoginInfo());
        }
    }

    @Override
    protected void bindMobileViews(LinearLayout mobileLayout) {
        super.bindMobileViews(mobileLayout);
        if (LoginTypeFlags.hasBit11(loginMode)) {
            mobileButton.setText(R.string.epassport_verify_user);
        }

        mobileCheckbox = addCheckbox(mobileLayout, 4);
        mobileButton.setOnClickListener(WaimaiPagerClickListener.create(this));
    }

    void onMobileLoginClick(View v) {
        if (allowMobileClick()) {
            StatUtil.onClick("40629449", "c_iydqno8j", "b_tehpo78b");
            loginCallback.loginWithMobile(buildMobileLoginInfo());
        }
    }

    /**
     * The row is inflated without a parent, and addView gives it the LinearLayout's default
     * params, which are MarginLayoutParams; that is why the margin cast works only after adding.
     * The whole row toggles the checkbox.
     */
    private SimpleCheckbox addCheckbox(ViewGroup parent, int index) {
        final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(PaladinResources.resolveLayout(R.layout.epassport_verify_checkbox), null);
        parent.addView(linearLayout, index);
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
        layoutParams.topMargin = ViewUtils.dpToPx(parent.getContext(), 5.0F);
        final SimpleCheckbox checkbox = (SimpleCheckbox) linearLayout.findViewById(R.id.simple_checkbox);
        hideHint((TextView) linearLayout.findViewById(R.id.simple_hint));
        linearLayout.setOnClickListener(SimpleCheckboxClickListener.create(checkbox));

        return checkbox;
    }

    /**
     * The view argument is ignored; only the checkbox state flips.
     */
    static void toggleCheckbox(SimpleCheckbox checkbox, View view) {
        checkbox.toggle();
    }

    /**
     * INVISIBLE keeps the hint's space in the layout; subclasses can override this to show it.
     */
    protected void hideHint(TextView hintTextView) {
        hintTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean allowMobileClick() {
        super.allowMobileClick();
        //不限制重复点击
        return true;
    }

    @Override
    protected boolean allowAccountClick() {
        //不限制重复点击
        return true;
    }

    protected WaimaiPagerAdapter() {
        super(null);
    }
}
