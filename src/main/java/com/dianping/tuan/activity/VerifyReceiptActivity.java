/*
 * Receipt verification screen that shows a digit keypad and an input field from a
 * ReceiptKeypadController, with the current shop's name as title. The title button opens shop
 * selection, and the title is refreshed when that returns. On resume, a launch URI carrying a
 * serialnumber parameter either sends a logged-out user to login or prefills the digits.
 */
package com.dianping.tuan.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.verify.consumereceipt.util.ReceiptKeypadController;
import com.dianping.utils.AppNavigator;
import com.meituan.android.paladin.PaladinResources;

public class VerifyReceiptActivity extends MerchantActivity {

    /**
     * Owns the input field and keypad views added to the container; created in initView.
     */
    ReceiptKeypadController consumeReceiptHelper;

    static {
        PaladinResources.record("f3d4f65adbd5d3ae9744755973e9f12e");
    }

    @Override
    protected void onSetContentView() {
        setContentView(PaladinResources.resolve(R.layout.activity_verify_receipt));
        // Called right after the layout is set, so the controller already exists when onResume
        // reads it.
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        titleButton.setTextColor(getResources().getColor(R.color.text_color_gray));
    }

    @Override
    protected boolean needSelectShop() {
        return true;
    }

    private void initView() {
        setTitle(shopConfig().shopFullName());
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.my_zone_container);
        consumeReceiptHelper = new ReceiptKeypadController(this);

        // The input field spans the full width at its natural height, while the keypad below it
        // fills the remaining space.
        LinearLayout.LayoutParams paramsEdit = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        consumeReceiptHelper.editView.setLayoutParams(paramsEdit);
        consumeReceiptHelper.editView.setDeleteButtonBackgroundSrc(PaladinResources.resolve(R.drawable.delete_num));
        consumeReceiptHelper.editView.setContainerViewBackgroundResource(PaladinResources.resolve(R.drawable.white_bg));

        LinearLayout.LayoutParams paramsPad = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        consumeReceiptHelper.padView.setLayoutParams(paramsPad);
        consumeReceiptHelper.padView.setButtonBackgroundResource(PaladinResources.resolve(R.drawable.digited_home_btn_num));
        consumeReceiptHelper.padView.getVerifyButton().setBackgroundResource(PaladinResources.resolve(R.drawable.digited_home_btn_verify));
        consumeReceiptHelper.padView.setKeyViewBackgroundResource(PaladinResources.resolve(R.drawable.white_bg));

        // Adding order sets the layout: input field on top, keypad beneath it.
        linearLayout.addView(consumeReceiptHelper.editView);
        linearLayout.addView(consumeReceiptHelper.padView);

        setTitleButton("更换门店", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is not checked on return; onActivityResult refreshes the title
                // for any result.
                startActivityForResult("dpmer://selectshop", 1);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        final Intent intent = getIntent();
        // Without URI data there is no serial number to prefill.
        if (intent == null || intent.getData() == null)
            return;
        String receiptEncoded = getIntent().getData().getQueryParameter("serialnumber");
        if (!TextUtils.isEmpty(receiptEncoded)) {
            if (!isLogined()) {
                // When not logged in, the same intent is handed to the login flow with new-task
                // and clear-task flags, and this screen finishes.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppNavigator.redirectToUnifyLogin(this, intent);
                finish();
                return;
            }
            if (consumeReceiptHelper != null) {
                // Clearing before input makes the URI's digits replace any earlier entry.
                consumeReceiptHelper.onClear();
                consumeReceiptHelper.inputDigits(receiptEncoded);
            }
        }

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The title is reread from the shop config even after a cancelled selection.
        setTitle(shopConfig().shopFullName());
    }
}
