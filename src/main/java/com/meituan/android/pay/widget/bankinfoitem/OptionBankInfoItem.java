/*
 * initOptions must run before the row is tapped or sends: it takes the factor's options and key,
 * preselects the first option and hooks the name view. The dialog lists each option's display
 * name. Picking one updates selected and, when the option has a display, the row's name and hint.
 */
package com.meituan.android.pay.widget.bankinfoitem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.meituan.android.pay.model.bean.BankFactor;
import com.meituan.android.pay.model.bean.Option;

import java.util.List;
import java.util.Map;

/**
 * A row whose kind is chosen from options (an ID's kind, say) before its number is typed: a tap on
 * the name picks the option; genParams sends the chosen option's value under the factor's option
 * key as well as the number.
 */
public class OptionBankInfoItem extends SimpleBankInfoItem {

    private List<Option> options;
    private String optionKey;
    private Option selected;

    public OptionBankInfoItem(Context context) {
        super(context);
    }

    public void initOptions(BankFactor bankFactor) {
        options = bankFactor.getOptions();
        optionKey = bankFactor.getOptionKey();
        // With no options nothing is selected, and genParams sends only the number.
        selected = options == null || options.isEmpty() ? null : options.get(0);
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (options == null || options.isEmpty()) {
                    return;
                }
                String[] names = new String[options.size()];
                for (int i = 0; i < names.length; i++) {
                    // An option without a display is listed with a blank name, so the list keeps
                    // one entry per option and which stays a valid index.
                    names[i] = options.get(i).getDisplay() == null ? "" : options.get(i).getDisplay().getFactorName();
                }
                new AlertDialog.Builder(getContext()).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = options.get(which);
                        // Without a display the choice still counts for genParams, but the label
                        // and hint stay as they were.
                        if (selected.getDisplay() != null) {
                            setFactorName(selected.getDisplay().getFactorName());
                            setContentEditTextHint(selected.getDisplay().getFactorTip());
                        }
                    }
                }).show();
            }
        });
    }

    @Override
    public void genParams(Map<Object, Object> params) {
        super.genParams(params);
        // Skipped when nothing is selected or the factor has no option key; the number is sent
        // either way.
        if (selected != null && !TextUtils.isEmpty(optionKey)) {
            params.put(optionKey, selected.getValue());
        }
    }
}
