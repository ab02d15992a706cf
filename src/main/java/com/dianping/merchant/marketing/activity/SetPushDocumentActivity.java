/*
 * Shows the push texts passed in the launching intent as radio buttons in one group and returns
 * the whole list, with each item's SelectedFlag rewritten, as the activity result. getAgesList
 * reads the "pushtextlist" array, fills dpDocumentListResult and radioButtons index by index, and
 * wires the submit button. On submit, checkRadioButtons writes each button's checked state back
 * into its item before the list is returned with RESULT_OK.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.market_dppos.R;
import com.dianping.utils.PXUtils;
import com.dianping.widget.view.NovaButton;

public class SetPushDocumentActivity extends MerchantActivity {

	RadioGroup radioGroup;
	RadioButton[] radioButtons;
	NovaButton submitButton;

	/**
	 * Index i here matches index i in radioButtons; checkRadioButtons relies on both arrays having
	 * the same length and order.
	 */
	DPObject[] dpDocumentListResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getAgesList();
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_set_push_document);
	}

	/**
	 * 设置推送文案的列表内容
	 */
	void getAgesList() {
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		Parcelable[] markPushTextList = this.getIntent().getParcelableArrayExtra("pushtextlist");

		// When the extra is missing or empty, no buttons are built and the submit button never
		// gets a listener, so tapping it does nothing.
		if (markPushTextList != null && markPushTextList.length > 0) {
			dpDocumentListResult = new DPObject[markPushTextList.length];
			radioButtons = new RadioButton[markPushTextList.length];
			DPObject selectedPromotion = (DPObject) this.getIntent().getParcelableExtra("promotiondpobject");
			// 动态创建RadioButton
			for (int i = 0; i < markPushTextList.length; i++) {
				dpDocumentListResult[i] = (DPObject) markPushTextList[i];
				radioButtons[i] = new RadioButton(this);
				String pushText = dpDocumentListResult[i].getString("Name");
				// The text may hold the placeholder ${discountAmount}: with DiscountAmount "10",
				// "Save ${discountAmount}" becomes "Save 10"; without a promotion the placeholder
				// stays as written.
				if (selectedPromotion != null) {
					pushText = pushText.replace("${discountAmount}",
							selectedPromotion.getString("DiscountAmount"));
				}
				radioButtons[i].setText(pushText);
				radioButtons[i].setMinHeight(PXUtils.dip2px(this, 50));
				radioButtons[i].setBackgroundResource(R.drawable.down_line_gray);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				radioButtons[i].setLayoutParams(params);
				radioButtons[i].setPadding(PXUtils.dip2px(this, 15), PXUtils.dip2px(this, 5),
						PXUtils.dip2px(this, 15), PXUtils.dip2px(this, 5));
				radioGroup.addView(radioButtons[i]);
				// The button joins the group before it is checked, so the group tracks the check;
				// if several items carry SelectedFlag 1, only the last stays checked.
				if (dpDocumentListResult[i].getInt("SelectedFlag") == 1) {
					radioButtons[i].setChecked(true);
				}
			}
			// 设置确定按钮的点击事件
			submitButton = (NovaButton) findViewById(R.id.submit);
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkRadioButtons();
					Intent intent = new Intent();
					intent.putExtra("pushtextlist", dpDocumentListResult);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	/**
	 * 更新文案内容
	 */
	private void checkRadioButtons() {
		// Each item is replaced by the object generate() returns, with SelectedFlag 1 for the
		// checked button and 0 for every other one.
		for (int i = 0; i < dpDocumentListResult.length; i++) {
			if (radioButtons[i].isChecked()) {
				dpDocumentListResult[i] = dpDocumentListResult[i].edit().remove("SelectedFlag")
						.putInt("SelectedFlag", 1).generate();
			} else {
				dpDocumentListResult[i] = dpDocumentListResult[i].edit().remove("SelectedFlag")
						.putInt("SelectedFlag", 0).generate();
			}

		}
	}
}
