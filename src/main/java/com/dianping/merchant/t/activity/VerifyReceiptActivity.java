/*
 * Hosts the voucher-verification screen, titled with the current shop's name, where
 * ConsumeReceiptHelper builds a numeric entry area and keypad that are added to the layout. The
 * title button opens shop selection, and the title is read again from the shop configuration when
 * that screen returns. A launching link that carries a serialnumber query parameter pre-fills the
 * entry on resume. A user who is not logged in is sent to the login flow instead.
 */
package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.t.consumereceipt.util.ConsumeReceiptHelper;
import com.dianping.utils.IntentUtils;
import com.meituan.android.paladin.b;

public class VerifyReceiptActivity extends MerchantActivity {

	ConsumeReceiptHelper consumeReceiptHelper;

	static {
		b.a("1fe4fa47df10edaa092b80cd356988a1");
	}

	@Override
	protected void onSetContentView() {
		// initView looks up views in this layout, so it has to run after setContentView.
		setContentView(b.a(R.layout.activity_verify_receipt));
		initView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		titleButton.setTextColor(getResources().getColor(R.color.text_color_gray));
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		setTitle(shopConfig().shopFullName());
		
		LinearLayout myZoneContainer = (LinearLayout) findViewById(R.id.my_zone_container);
		consumeReceiptHelper = new ConsumeReceiptHelper(this);
		
		LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		consumeReceiptHelper.digitalContainer
				.setLayoutParams(containerLayoutParams);

		consumeReceiptHelper.digitalContainer
				.setDeleteButtonBackgroundSrc(b.a(R.drawable.delete_num));
		consumeReceiptHelper.digitalContainer
				.setContainerViewBackgroundResource(b.a(R.drawable.white_bg));

		LinearLayout.LayoutParams keyboardParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		consumeReceiptHelper.digitalInput.setLayoutParams(keyboardParams);
		consumeReceiptHelper.digitalInput
				.setButtonBackgroundResource(b.a(R.drawable.digited_home_btn_num));
		consumeReceiptHelper.digitalInput.getVerifyButton()
				.setBackgroundResource(b.a(R.drawable.digited_home_btn_verify));
		consumeReceiptHelper.digitalInput
				.setKeyViewBackgroundResource(b.a(R.drawable.white_bg));

		myZoneContainer.addView(consumeReceiptHelper.digitalContainer);
		myZoneContainer.addView(consumeReceiptHelper.digitalInput);

		setTitleButton("更换门店", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1. onActivityResult refreshes the title for any returning request
				// and any result code.
				startActivityForResult("dpmer://selectshop", 1);
			}
		});
	}

	@Override
	protected boolean needSelectShop() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so the linked number is filled in again each time the screen
		// comes back while the launching intent is unchanged.
		if (getIntent() != null && getIntent().getData() != null) {
			Uri uri = getIntent().getData();
			String serialnumber = uri.getQueryParameter("serialnumber");
			if (!TextUtils.isEmpty(serialnumber)) {
				if (!isLogined()) {
					// The launching intent, given flags that start a new task and clear the
					// existing one, is handed to the login flow, and this screen closes.
					getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					IntentUtils.delogin(this, getIntent());
					finish();
				} else {
					if (consumeReceiptHelper != null) {
						// Clears any digits already entered before the linked number is inserted.
						consumeReceiptHelper.resetSerialNumber();
						consumeReceiptHelper.setDigitEditText(serialnumber);
					}
				}
			}
		}
	}

	@Override
	public void
			onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setTitle(shopConfig().shopFullName());
	}
}
