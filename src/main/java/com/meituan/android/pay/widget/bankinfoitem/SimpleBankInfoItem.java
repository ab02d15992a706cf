/*
 * init inflates through the overridable inflateView, then looks up the name view and the input by
 * id. Any subclass layout must contain both ids, and its input must be an
 * EditTextWithClearAndHelpButton. hasContent and genParams read the row through getContent, which
 * subclasses override to change what is checked and sent.
 */
package com.meituan.android.pay.widget.bankinfoitem;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.pay.R;
import com.meituan.android.pay.model.bean.Help;
import com.meituan.android.pay.widget.EditTextWithClearAndHelpButton;

import java.util.Map;

/**
 * One row of a bank card's form: the field's name and its input. The row's tag is the factor's key,
 * under which genParams puts what was entered.
 */
public class SimpleBankInfoItem extends LinearLayout {

    protected TextView nameView;
    protected EditTextWithClearAndHelpButton contentEditText;

    public SimpleBankInfoItem(Context context) {
        this(context, null);
    }

    public SimpleBankInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SimpleBankInfoItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // Called from the constructor, so an override runs before its own class's field
        // initialisers and must not rely on them.
        View view = inflateView(context);
        nameView = (TextView) view.findViewById(R.id.bankinfo_name);
        contentEditText = (EditTextWithClearAndHelpButton) view.findViewById(R.id.bankinfo_edittext);
    }

    protected View inflateView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.mpay__bankinfo_item, this);
    }

    public void setFilters(InputFilter[] filters) {
        contentEditText.setFilters(filters);
    }

    public void setRawInputType(int type) {
        contentEditText.setRawInputType(type);
    }

    public void setContentEditTextId(int id) {
        contentEditText.setId(id);
    }

    public void setFactorName(String name) {
        nameView.setText(name);
    }

    public void setContentEditTextHint(String hint) {
        contentEditText.setHint(hint);
    }

    /** The help button shows the factor's help in a dialog. */
    public void initHelpInfo(final Help help) {
        // The help drawable shows only while the field is empty, as the input's button rule
        // decides.
        contentEditText.setDrawableHelpButton(getResources().getDrawable(R.drawable.mpay__help_button));
        contentEditText.setOnClickHelpButton(new EditTextWithClearAndHelpButton.ClickHelpButtonListener() {
            @Override
            public boolean onClickHelpButton() {
                new AlertDialog.Builder(getContext()).setTitle(help.getHelpTitle())
                        .setMessage(help.getHelpText()).setPositiveButton(R.string.mpay__help_known, null).show();
                // Returning true consumes the touch, so the field doesn't also act on it.
                return true;
            }
        });
    }

    public void setDefaultValue(String value) {
        contentEditText.setText(value);
    }

    public void setReadOnly(boolean readOnly) {
        // A disabled input also drops its clear button while it holds text.
        contentEditText.setEnabled(!readOnly);
    }

    public void setEditTextListener(EditTextWithClearAndHelpButton.EditTextListener listener) {
        contentEditText.setEditTextListener(listener);
    }

    public boolean hasContent() {
        // Text that is empty after trimming counts as no content, so a field of spaces is empty.
        return !TextUtils.isEmpty(getContent());
    }

    /** What the row sends: the text entered. */
    protected String getContent() {
        return contentEditText.getText().toString().trim();
    }

    public void genParams(Map<Object, Object> params) {
        // A row without a tag adds nothing; a later row with the same tag replaces an earlier
        // row's value.
        if (getTag() != null) {
            params.put(getTag(), getContent());
        }
    }
}
