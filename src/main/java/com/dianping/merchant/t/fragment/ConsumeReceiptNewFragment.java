/*
 * Screen for typing in a receipt serial number, with a shop selector above a digit field and
 * keypad, and a two-tab title bar whose second tab opens the QR scanner. onCreateView builds the
 * views and the tab bar. onResume then takes a serial number from the launching intent's data and
 * types it into the keypad, sending the user to login first if needed. hasSelectedShop guards the
 * scan tab, the records button and the serial prefill: with no shop chosen it opens the shop
 * picker, and onActivityResult then refreshes the shown shop name.
 */
package com.dianping.merchant.t.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dianping.base.fragment.MerchantFragment;
import com.dianping.dppos.R;
import com.dianping.merchant.verify.consumereceipt.util.ReceiptKeypadController;
import com.dianping.merchant.t.consumereceipt.widget.SelectShopLayout;
import com.dianping.util.PermissionCheckHelper;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.JlaPermissionHelper;
import com.dianping.widget.CustomTitleTab;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaTextView;
import com.meituan.android.paladin.b;

public class ConsumeReceiptNewFragment extends MerchantFragment {

    LinearLayout linearLayoutContainer;
    SelectShopLayout selectShopLayout;
    /**
     * Owns the digit edit view and the keypad view that onCreateView adds to the container, and
     * receives serial numbers from the intent.
     */
    ReceiptKeypadController consumeReceiptHelper;
    CustomTitleTab customTitleTab;
    String serialnumber;

    static {
        b.a("fa82ca47528b57c75651672c89cbc2fe");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(b.a(R.layout.consume_receipt_new_fragment), container, false);
        linearLayoutContainer = (LinearLayout) view.findViewById(R.id.my_zone_container);
        selectShopLayout = (SelectShopLayout) view.findViewById(R.id.shop_layout);

        selectShopLayout.getShopView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().contextStatisticsEvent(getActivity(),"tuangou_ShopSelector",null,"tap");
                goToSelectShop();
            }
        });
        selectShopLayout.setShopViewBackgroundColor(getResources().getColor(R.color.white));
        selectShopLayout.setShopNameTextViewTextColor(getResources().getColor(R.color.black));
        selectShopLayout.setShopNameTextViewTextSize((float)17.5);
        selectShopLayout.setArrowImageViewSrc(getResources().getDrawable(b.a(R.drawable.arrowandriod)));
        consumeReceiptHelper = new ReceiptKeypadController(getActivity());

        LinearLayout.LayoutParams layoutParamsDigitEditText = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        consumeReceiptHelper.editView.setLayoutParams(layoutParamsDigitEditText);
        consumeReceiptHelper.editView.getDigitEditText().setBackgroundColor(getResources().getColor(R.color.main_bg));
        consumeReceiptHelper.editView.setDeleteButtonBackgroundSrc(b.a(R.drawable.delete_normal));

        LinearLayout.LayoutParams layoutParamsDigitalInput = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
        consumeReceiptHelper.padView.setLayoutParams(layoutParamsDigitalInput);

        linearLayoutContainer.addView(consumeReceiptHelper.editView);
        linearLayoutContainer.addView(consumeReceiptHelper.padView);
        // This must run here, before onResume, because onResume selects a tab on the
        // customTitleTab created by this call.
        onCreateActionBar();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent rawData) {
        // Refreshes the shop name for any request or result code, which covers the shop picker
        // started with request code 1.
        selectShopLayout.showShopName();
    }

    @Override
    public void fragmentResume() {
        resetTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume returns the title bar to the serial-number tab, for example after coming
        // back from the scanner opened by tab 1.
        customTitleTab.setCurrentTabByIndex(0);
        Intent intent = getActivity().getIntent();
        // A query of serialnumber=123 gives "123". A missing parameter gives null, which
        // TextUtils.isEmpty treats as empty, so nothing is prefilled.
        serialnumber = intent.getData().getQueryParameter("serialnumber");
        if (!TextUtils.isEmpty(serialnumber)) {
            if (!isLogined()) {
                // Without a login, the same intent is handed to the login flow with flags that
                // start a new task and clear the old one, and this activity finishes.
                getActivity().getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppNavigator.redirectToUnifyLogin(getActivity(), getActivity().getIntent());
                getActivity().finish();
            } else {
                // Clearing first replaces earlier input instead of appending to it. The result of
                // hasSelectedShop is ignored; it is called only so the shop picker opens when no
                // shop is set.
                consumeReceiptHelper.onClear();
                consumeReceiptHelper.inputDigits(serialnumber);
                hasSelectedShop();
            }
        }
    }

    private void resetTitleBar() {
        getTitleBar().removeAllRightViewItem();
        NovaTextView mConsumeRecords = new NovaTextView(getContext());
        mConsumeRecords.setText("验券记录");
        mConsumeRecords.setTextColor(getResources().getColor(R.color.titlebar_action_hint_text_color));
        getTitleBar().addRightViewItem(mConsumeRecords, "ConsumeReceiptNewFragment", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAHelper.instance().contextStatisticsEvent(getActivity(),"tuangou_CouponHistory",null,"tap");
                // The records page opens only once a shop is selected; otherwise hasSelectedShop
                // has already started the picker.
                if (!hasSelectedShop()) {
                    return;
                }
                ConsumeReceiptNewFragment.this.startActivity("dpmer://verifyrecord");
            }
        });
        getTitleBar().setCustomContentView(customTitleTab);
        getTitleBar().show();
    }

    public void onCreateActionBar() {
        customTitleTab = (CustomTitleTab) getActivity().getLayoutInflater().inflate(b.a(R.layout.custom_title_tab), null);
        customTitleTab.setTextByIndex(0, "序列号");
        customTitleTab.setTextByIndex(1, "扫一扫");
        customTitleTab.setTitleTabChangeListener(new CustomTitleTab.TitleTabChangeListener() {
            @Override
            public void onTitleTabChanged(View v, int index) {
                GAHelper.instance().statisticsEvent(v, "tap");
                // Only tab 1, the scan tab, acts here; both tabs log the tap.
                if (index == 1) {
                    GAHelper.instance().contextStatisticsEvent(getActivity(),"tuangou_Tab_Scan",null,"tap");
                    if (!hasSelectedShop()) {
                        // Snaps back to tab 0 while the shop picker opens.
                        customTitleTab.setCurrentTabByIndex(0);
                        return;
                    }
                    if (!JlaPermissionHelper.hasPermission()) {
                        JlaPermissionHelper.requestPermission(new PermissionCheckHelper.PermissionCallbackListener() {
                            @Override
                            public void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults) {
                                // The scanner opens only when the first result is granted; a
                                // denial does nothing further.
                                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                    ConsumeReceiptNewFragment.this.startActivity("dpmer://qrscan");
                                }
                            }
                        });
                    } else {
                        ConsumeReceiptNewFragment.this.startActivity("dpmer://qrscan");
                    }
                }
            }
        });
        // Puts the records button and the new tab view in the title bar now; fragmentResume
        // repeats this to restore them.
        resetTitleBar();
    }

     boolean hasSelectedShop() {
        // A shopId of -1 means no shop is configured.
        if(shopConfig().shopId() == -1) {
            goToSelectShop();
            return false;
        }
        return true;
    }

    private void goToSelectShop() {
        startActivityForResult("dpmer://selectshop", 1);
    }
}
