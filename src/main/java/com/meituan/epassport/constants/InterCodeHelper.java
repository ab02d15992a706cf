/*
 * Supplies the phone regions offered by the SMS screens and turns region text into a numeric
 * calling code. The static block builds parallel arrays of region names and labels, plus a list of
 * popup items, from string resources in one fixed order whose first entry is the default.
 * getCurrentInterCodeLabel maps the configured environment to a region name. parseInterCode,
 * helped by stripInterCodeSuffix, reduces text to an int and falls back to 86.
 */
package com.meituan.epassport.constants;

import android.text.TextUtils;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.meituan.epassport.utils.StringUtils;
import com.meituan.epassport.widgets.popupListWindow.PopupListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class InterCodeHelper {
    /**
     * Same order as interCodeLabels. getCurrentInterCodeLabel finds an index in the labels and
     * returns the name at that index, so the two arrays must stay aligned.
     */
    public static String[] interCodeNames;
    public static String[] interCodeLabels;
	
	public static List<PopupListAdapter.Item2<Integer>> interCodeItems;

	/**
	 * Returned by parseInterCode whenever the text can't be parsed; it is also the code of the
	 * first popup item.
	 */
	private static int defaultInterCode;

	public static String interCodeKey;
	public static String phoneNumKey;
	public static String bindedAccountKey;
	public static String subAccountIdKey;
    static {
        PaladinResources.record("9679a3f1dc1e89cc33a5e765da4251a7");
    }

    static {
        interCodeNames = new String[]{StringUtils.getString(R.string.epassport_phone_inter_code_zh),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo)};
        interCodeLabels = new String[]{StringUtils.getString(R.string.epassport_phone_inter_code_zh_code),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg_code),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk_code),
                StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo_code)};
        interCodeItems = new ArrayList<>();
		defaultInterCode = 86;
		// 国内
		interCodeItems.add(new PopupListAdapter.Item2<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh),
				StringUtils.getString(R.string.epassport_phone_inter_code_zh_code), defaultInterCode));
		// 新加坡
		interCodeItems.add(new PopupListAdapter.Item2<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg),
				StringUtils.getString(R.string.epassport_phone_inter_code_zh_sg_code), 65));
		// 中国香港
		interCodeItems.add(new PopupListAdapter.Item2<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk),
				StringUtils.getString(R.string.epassport_phone_inter_code_zh_hk_code), 852));
		// 中国澳门
		interCodeItems.add(new PopupListAdapter.Item2<>(StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo),
				StringUtils.getString(R.string.epassport_phone_inter_code_zh_mo_code), 853));
		interCodeKey = "inter_code";
		phoneNumKey = "phone_num";
		bindedAccountKey = "current_account_already_binded";
		subAccountIdKey = "subAcc_Id";
    }

	/**
	 * Returns the text before the first ASCII "(", so "+852(x)" gives "+852". Returns the default
	 * resource string instead for null or empty input, for a missing "(", or for a "(" at index 0
	 * or 1, which would leave at most one character. A full-width parenthesis is not searched for.
	 */
	public static String stripInterCodeSuffix(String interCodeLabel) {
		if (TextUtils.isEmpty(interCodeLabel)) {
			return StringUtils.getString(R.string.epassport_phone_inter_code_default);
		}
		int i = interCodeLabel.indexOf("(");
		if (i <= 1) {
			return StringUtils.getString(R.string.epassport_phone_inter_code_default);
		}
		return interCodeLabel.substring(0, i);
	}

	public static int parseInterCode(String code) {
		int interCode;
		try {
			// Text shaped like "+852(…)" is first cut to "+852", and Integer.valueOf accepts the
			// leading plus, giving 852. Plain digits parse as they are. Any failure, including a
			// null code or non-numeric text, is caught and gives 86.
			interCode = Integer.valueOf(code.matches("[+][0-9]+[(（].+[)）]") ? stripInterCodeSuffix(code) : code);
		} catch (Throwable t) {
			interCode = defaultInterCode;
		}

		return interCode;
	}

	public static int getCurrentInterCode() {
		return parseInterCode(stripInterCodeSuffix(getCurrentInterCodeLabel()));
	}

	public static String getCurrentInterCodeLabel() {
		String interCodeLabel = AccountGlobal.INSTANCE.getAccountParams() != null ?
				(!TextUtils.isEmpty(AccountGlobal.INSTANCE.getAccountParams().getInterCodeEnv()) ?
						AccountGlobal.INSTANCE.getAccountParams().getInterCodeEnv() :
						(!TextUtils.isEmpty(AccountGlobal.INSTANCE.getAccountParams().getLanguageEnv()) ?
								AccountGlobal.INSTANCE.getAccountParams().getLanguageEnv() : interCodeLabels[0])) :
				interCodeLabels[0];
		// An environment value that matches no label gives -1, so the first region is used.
		int index = Arrays.asList(interCodeLabels).indexOf(interCodeLabel);
		index = index == -1 ? 0 : index;
		return interCodeNames[index];
	}
}
