/*
 * Row that pairs a hint label with a PassportCheckBox. The row inflates its layout into itself,
 * and a click anywhere on it toggles the checkbox through CheckableLayoutClickListener. The label
 * starts with a fixed string until setTextContext replaces it.
 */
package com.meituan.epassport.core.view.business;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class CheckableLayout extends LinearLayout {

    private TextView hintView;
    private PassportCheckBox checkBox;

    static {
        b.a("ee507ec87d968fd0e6bf9bc28dabc8b7");
    }

    public CheckableLayout(Context context) {
        super(context);
        initView(context);
    }

    public CheckableLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children and returns this layout, so the
        // LinearLayout cast below is the view itself.
        View rootView = inflate(context, b.a(R.layout.epassport_checkbox_group), this);

        LinearLayout linearLayout = ((LinearLayout) rootView);
        hintView = (TextView) linearLayout.findViewById(R.id.biz_tv_keep_pwd_hint);
        checkBox = (PassportCheckBox) linearLayout.findViewById(R.id.biz_checkbox);
        bindClickListener();
        setTextContext("HaliHaliHali");
    }

    public void setTextContext(String text) {
        hintView.setText(text);
    }

    private void bindClickListener() {
        // The listener is set on the whole row, not on the checkbox, so a tap on the label also
        // toggles.
        setOnClickListener(CheckableLayoutClickListener.create(this));
    }

    /**
     * Called from CheckableLayoutClickListener. The clicked view is ignored.
     */
    void toggleCheckBox(final View view) {
        checkBox.toggle();
    }

}
