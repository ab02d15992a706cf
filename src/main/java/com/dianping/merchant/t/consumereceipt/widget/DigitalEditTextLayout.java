/*
 * Shows a serial number as it is entered on an external keypad, with a delete button beside it.
 * The field takes no typed input, so its text is changed from outside through the TextView that
 * getDigitEditText returns. Every change runs afterTextChanged, which shows the delete button only
 * while there is at least one non-space character, then regroups the text into blocks of four
 * digits separated by spaces. The delete button reports to the KeypadActions handler: a tap asks
 * for a backspace and a long press asks for a clear. getEditText returns the entered digits with
 * the grouping spaces removed.
 */
package com.dianping.merchant.t.consumereceipt.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.merchant.verify.consumereceipt.impl.KeypadActions;
import com.dianping.widget.view.NovaImageButton;
import com.meituan.android.paladin.b;

public class DigitalEditTextLayout extends LinearLayout implements TextWatcher {
    NovaImageButton deleteButton;

    public TextView digitEditText;
    /**
     * Handler for delete-button gestures. It stays null when the view is built from XML until
     * setDigitalEditTextImpl is called, which is why both listeners check for null.
     */
    KeypadActions digitalContainerImpl;
    private View containerView;

    static {
        b.a("56c0bf45a69c53d74d13120c77cc9fdd");
    }

    public DigitalEditTextLayout(Context context, KeypadActions digitalContainerImpl) {
        super(context);
        this.setView(context);
        this.digitalContainerImpl = digitalContainerImpl;
    }

    public DigitalEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setView(context);
    }

    public void setDeleteButtonBackgroundSrc(int id) {
        this.deleteButton.setBackgroundResource(id);
    }

    public TextView getDigitEditText() {
        return this.digitEditText;
    }

    public void setContainerViewBackgroundResource(int id) {
        this.containerView.setBackgroundResource(id);
    }

    public void setDigitalEditTextImpl(KeypadActions digitalContainerImpl) {
        this.digitalContainerImpl = digitalContainerImpl;
    }

    private void setView(Context context) {
        // The layout is inflated without a parent, then added to this LinearLayout at the end of
        // setView with MATCH_PARENT in both directions.
        this.containerView= LayoutInflater.from(context).inflate(b.a(R.layout.digital_edittext_linearlayout), null);
        this.digitEditText = (TextView) this.containerView.findViewById(R.id.digit);
        // TYPE_NULL keeps the soft keyboard from editing the field.
        this.digitEditText.setInputType(InputType.TYPE_NULL);
        // Registering this class as the watcher makes afterTextChanged run on every change. That
        // includes the space insertions and deletions that numberFormat makes, so that method is
        // re-entered.
        this.digitEditText.addTextChangedListener(this);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/DIN-Bold.otf");
        this.digitEditText.setTypeface(tf);
        SpannableString spannableString = new SpannableString("请输入点评券序列号");
        // The second argument makes the size 18 density-independent pixels. The span is set on the
        // hint only, so entered text keeps the view's own size.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(18, true);
        spannableString.setSpan(ass, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.digitEditText.setHint(new SpannedString(spannableString));
        InputFilter[] filters = new InputFilter[1];
        // 14 fits twelve digits plus the two grouping spaces, for example "1234 5678 9012".
        // setEditTextFilter replaces the whole filter array, so a later call drops this limit
        // unless it supplies its own.
        filters[0] = new InputFilter.LengthFilter(14); // Make sure the max length of this edittext is 14.
        this.setEditTextFilter(filters);

        this.deleteButton = (NovaImageButton) this.containerView.findViewById(R.id.deletebutton);
        this.deleteButton.setGAString("verifydelete");
        this.deleteButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (digitalContainerImpl != null) {
                            digitalContainerImpl.onBackspace();
                        }
                    }
                });

        this.deleteButton.setOnLongClickListener(
                new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so a clear is not followed by a
                        // backspace from the click listener.
                        if (v == deleteButton) {
                            if (digitalContainerImpl != null) {
                                digitalContainerImpl.onClear();
                            }
                            return true;
                        }
                        return false;
                    }
                });

        this.addView(this.containerView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        // Spaces are stripped before counting, so text made only of grouping spaces counts as
        // empty. The visibility checks switch only between VISIBLE and INVISIBLE, so a GONE button
        // is left as it is.
        if (s.toString().trim().replaceAll(" ", "").length() >= 1) {
            if (this.deleteButton.getVisibility() == View.INVISIBLE) {
                this.deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.deleteButton.getVisibility() == View.VISIBLE) {
                this.deleteButton.setVisibility(View.INVISIBLE);
            }
        }
        // number format.
        this.numberFormat(s);
    }

    /**
     * Looks only at the last character and the total length, so it assumes digits are added or
     * removed at the end.
     */
    private void numberFormat(Editable s) {
        if (s.length() == 0)
            return;
        String temp = String.valueOf(s.charAt(s.length() - 1));
        // Removing a trailing space makes a backspace over the first digit of a group also drop
        // the separator: "1234 5" becomes "1234 ", then "1234".
        if (" ".equals(temp)) {
            s.delete(s.length() - 1, s.length());
        }
        // Typing the fifth digit turns "12345" into "1234 5", and at length 10 "1234 56789"
        // becomes "1234 5678 9". Each insert re-enters afterTextChanged with length 6 or 11, where
        // neither branch fires again.
        if (s.length() == 5) {
            s.insert(4, " ");
        }
        if (s.length() == 10) {
            s.insert(9, " ");
        }
    }

    public void setEditTextFilter(InputFilter[] filter) {
        this.digitEditText.setFilters(filter);
    }

    /**
     * Trims and removes every space, so "1234 5678 9012" returns "123456789012" and an empty field
     * returns an empty string.
     */
    public String getEditText() {
        return this.digitEditText.getText().toString().trim().replaceAll(" ", "");
    }
}
