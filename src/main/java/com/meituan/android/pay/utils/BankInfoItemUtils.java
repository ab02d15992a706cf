/*
 * Builds the bank-info form: each group of BankFactor becomes a section of input rows inside
 * bankinfo_container, and read-only factors are listed in a separate container. Entered values are
 * later collected by walking that same view tree. The card-number generator, SMS generator and
 * edit listener are static hooks that must be set before showBankFactors. That method clears all
 * three after a build, so each setting applies to one build only. Row view ids are derived from
 * baseViewId, the section index and the row position.
 */
package com.meituan.android.pay.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.pay.R;
import com.meituan.android.pay.model.bean.BankFactor;
import com.meituan.android.pay.model.bean.Display;
import com.meituan.android.pay.model.bean.Option;
import com.meituan.android.pay.widget.EditTextWithClearAndHelpButton;
import com.meituan.android.pay.widget.bankinfoitem.BankCardInfoItem;
import com.meituan.android.pay.widget.bankinfoitem.DatePickerInfoItem;
import com.meituan.android.pay.widget.bankinfoitem.OptionBankInfoItem;
import com.meituan.android.pay.widget.bankinfoitem.SimpleBankInfoItem;
import com.meituan.android.paycommon.lib.utils.TransferUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BankInfoItemUtils {

    /**
     * Hook that lets a caller supply its own card-number row; when none is set, a plain
     * BankCardInfoItem is created.
     */
    public interface BankCardInfoItemGenerator {
        BankCardInfoItem getBankCardInfoItem();
    }

    /**
     * Hook that supplies the row for SMS-type factors; genBankInfoItem builds SMS rows only
     * through it.
     */
    public interface SMSInfoItemGenerator {
        SimpleBankInfoItem getSMSInfoItem(BankFactor bankFactor);
    }

    private static BankCardInfoItemGenerator bankCardInfoItemGenerator;
    private static SMSInfoItemGenerator SMSInfoItemGenerator;

    private static EditTextWithClearAndHelpButton.EditTextListener listener;

    /**
     * Each row id is baseViewId + section * 20 + row, so section 1, row 2 gives 16711696 + 22 =
     * 16711718. Ids stay distinct while each section has fewer than 20 factors.
     */
    private static int baseViewId = 16711696;

    /**
     * Picks the row class by factor category. Within normal factors, card number, expiry date and
     * all others each get a different widget. Option factors get an option picker, and SMS factors
     * come from the hook. Key, id, display texts, default value, read-only flag and listener are
     * then applied in the same way to whichever row was made.
     */
    public static SimpleBankInfoItem genBankInfoItem(Context context, BankFactor bankFactor, int id) {
        SimpleBankInfoItem item = null;
        if (bankFactor.isNormalType()) {
            if (bankFactor.isBankCardNum()) {
                if (bankCardInfoItemGenerator != null) {
                    item = bankCardInfoItemGenerator.getBankCardInfoItem();
                } else {
                    item = new BankCardInfoItem(context);
                }
            } else if (bankFactor.isBankCardExpire()) {
                item = new DatePickerInfoItem(context);
            } else {
                item = new SimpleBankInfoItem(context);
                if (bankFactor.isBankcardCVV2()) {
                    // CVV is limited to 4 characters and the phone number to 11, both with numeric
                    // input.
                    item.setFilters(getLengthFilter(4));
                    item.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                }
                if (bankFactor.isUserPhone()) {
                    item.setFilters(getLengthFilter(11));
                    item.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                }
            }
        } else if (bankFactor.isOptionsType()) {
            item = new OptionBankInfoItem(context);
            if (bankFactor.isIdentityNum()) {
                // Identity numbers are capped at 18 characters.
                item.setFilters(getLengthFilter(18));
            }
            List<Option> options = bankFactor.getOptions();
            // When the factor has no display of its own, it borrows the first option's display.
            // The options list must therefore be non-empty here.
            if (bankFactor.getDisplay() == null) {
                bankFactor.setDisplay(options.get(0).getDisplay());
            }
            ((OptionBankInfoItem) item).initOptions(bankFactor);
            item.setRawInputType(InputType.TYPE_CLASS_TEXT);
        } else if (bankFactor.isSMSType() && SMSInfoItemGenerator != null) {
            item = SMSInfoItemGenerator.getSMSInfoItem(bankFactor);
        }
        // The factor key becomes both content description and tag; showReadOnlyFactors tags its
        // rows with the same key.
        item.setContentDescription(bankFactor.getFactorKey());
        item.setContentEditTextId(id);
        item.setTag(bankFactor.getFactorKey());
        Display display = bankFactor.getDisplay();
        if (display != null) {
            item.setFactorName(display.getFactorName());
            item.setContentEditTextHint(display.getFactorTip());
            if (display.getHelp() != null) {
                item.initHelpInfo(display.getHelp());
            }
        }

        // An empty default value leaves the row's initial content untouched.
        if (!TextUtils.isEmpty(bankFactor.getDefaultValue())) {
            item.setDefaultValue(bankFactor.getDefaultValue());
        }
        item.setReadOnly(bankFactor.isReadOnly());
        // This is null once resetSetting has run, unless setListener is called again before the
        // next build.
        item.setEditTextListener(listener);
        return item;

    }

    private static InputFilter[] getLengthFilter(int length) {
        return new InputFilter[]{new InputFilter.LengthFilter(length)};
    }

    public static void setSMSInfoItemGenerator(SMSInfoItemGenerator SMSInfoItemGenerator) {
        BankInfoItemUtils.SMSInfoItemGenerator = SMSInfoItemGenerator;
    }

    public static void setListener(EditTextWithClearAndHelpButton.EditTextListener listener) {
        BankInfoItemUtils.listener = listener;
    }

    /**
     * Does nothing for null or empty groups, and in that case the static hooks are not reset.
     * Every factor gets a row built, but a row is added only when the factor is editable or has
     * disableSplit set. That is the exact complement of generateReadOnlyList. Row ids use j even
     * for rows that are not added, so ids may have gaps.
     */
    public static void showBankFactors(View rootView, Context context, List<List<BankFactor>> groups) {
        if (!CollectionUtils.isEmpty(groups)) {
            ViewGroup container = (ViewGroup) rootView.findViewById(R.id.bankinfo_container);
            container.removeAllViews();
            int containerSize = groups.size();
            for (int i = 0; i < containerSize; i++) {
                LinearLayout section = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mpay__bankinfo_section, null);
                LinearLayout sectionContainer = (LinearLayout) section.findViewById(R.id.container);
                List<BankFactor> group = groups.get(i);
                int groupSize = group.size();
                for (int j = 0; j < groupSize; j++) {
                    BankFactor bankFactor = group.get(j);
                    SimpleBankInfoItem item = genBankInfoItem(context, bankFactor, baseViewId + i * 20 + j);
                    if (!bankFactor.isReadOnly() || bankFactor.isDisableSplit()) {
                        sectionContainer.addView(item);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every section after the first gets a 15dp top margin to separate it from the one
                // above.
                if (i != 0) {
                    params.setMargins(0, TransferUtils.dip2px(context.getApplicationContext(), 15.0F), 0, 0);
                }
                container.addView(section, i, params);
            }
            // Clears all three hooks so they do not leak into the next form built by this static
            // utility.
            resetSetting();
        }
    }

    public static void setBaseViewId(int newBaseViewId) {
        baseViewId = newBaseViewId;
    }

    /**
     * Returns null, not an empty list, for null or empty groups. Otherwise it keeps, in group
     * order, each factor that is read-only and lacks disableSplit; these are the factors
     * showBankFactors leaves out.
     */
    public static List<BankFactor> generateReadOnlyList(List<List<BankFactor>> groups) {
        List<BankFactor> readOnlyList = new ArrayList<BankFactor>();
        if (CollectionUtils.isEmpty(groups)) {
            readOnlyList = null;
        } else {
            for (int i = 0; i < groups.size(); i++) {
                List<BankFactor> group = groups.get(i);
                Iterator<BankFactor> iterator = group.iterator();
                while (iterator.hasNext()) {
                    BankFactor bankFactor = iterator.next();
                    if (bankFactor.isReadOnly() && !bankFactor.isDisableSplit()) {
                        readOnlyList.add(bankFactor);
                    }
                }
            }
        }
        return readOnlyList;
    }

    /**
     * Clears previous rows first, then hides the container for a null or empty list. The key text
     * is set only when a display with a non-empty factor name exists. The value text is set only
     * for a non-empty default, with card numbers spaced by normalizedNum.
     */
    public static void showReadOnlyFactors(View rootView, List<BankFactor> readOnlyFactors, Context context) {
        LinearLayout container = (LinearLayout) rootView.findViewById(R.id.read_only_bankinfo_container);
        container.removeAllViews();
        if (CollectionUtils.isEmpty(readOnlyFactors)) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            for (int i = 0; i < readOnlyFactors.size(); i++) {
                ViewGroup child = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mpay__readonly_bankinfo_item, null);
                if (readOnlyFactors.get(i).getDisplay() != null && !TextUtils.isEmpty(readOnlyFactors.get(i).getDisplay().getFactorName())) {
                    ((TextView) child.findViewById(R.id.readonly_key)).setText(readOnlyFactors.get(i).getDisplay().getFactorName());
                }
                String defaultValue = readOnlyFactors.get(i).getDefaultValue();
                if (!TextUtils.isEmpty(defaultValue)) {
                    if (readOnlyFactors.get(i).isBankCardNum()) {
                        defaultValue = normalizedNum(defaultValue);
                    }
                    ((TextView) child.findViewById(R.id.readonly_value)).setText(defaultValue);
                }
                child.setTag(readOnlyFactors.get(i).getFactorKey());
                container.addView(child);
            }

        }
    }

    // Inserts a space after every group of four characters
    private static String normalizedNum(String old) {
        // A space follows every fourth character, so "1234567890" gives "1234 5678 90" and an
        // 8-character input ends with a trailing space.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < old.length(); i++) {
            char c = old.charAt(i);
            builder.append(c);
            if ((i + 1) % 4 == 0) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    public static void setBankCardInfoItem(BankCardInfoItemGenerator bankCardInfo) {
        bankCardInfoItemGenerator = bankCardInfo;
    }

    /**
     * Runs at the end of each successful showBankFactors call.
     */
    private static void resetSetting() {
        setBankCardInfoItem(null);
        setSMSInfoItemGenerator(null);
        setListener(null);
    }

    /**
     * Relies on the layout built by showBankFactors: each section's row container is taken as its
     * child at index 1 of the inflated section layout. Each SimpleBankInfoItem writes its own
     * entries into the shared map, and other child views are ignored.
     */
    public static Map<Object, Object> genParams(View rootView) {
        Map<Object, Object> params = new HashMap<Object, Object>();
        ViewGroup container = (ViewGroup) rootView.findViewById(R.id.bankinfo_container);
        int containerSize = container.getChildCount();
        for (int i = 0; i < containerSize; i++) {
            ViewGroup section = (ViewGroup) container.getChildAt(i);
            ViewGroup sectionContainer = (ViewGroup) section.getChildAt(1);
            int sectionSize = sectionContainer.getChildCount();
            for (int j = 0; j < sectionSize; j++) {
                View child = sectionContainer.getChildAt(j);
                if (child instanceof SimpleBankInfoItem) {
                    ((SimpleBankInfoItem) child).genParams(params);
                }
            }
        }
        return params;
    }

}
