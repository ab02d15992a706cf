/*
 * Shows the outcome of a recharge, identified by the trade, order and out numbers passed in the
 * starting intent. onCreate shows progress and posts a delayed message through requestHandler;
 * when it fires, a result request is sent, and its success callback hides progress and renders the
 * icon, failure text, value rows and their total. A failed result makes the refresh menu item
 * visible, and selecting it queues the same delayed query again. onDestroy removes any pending
 * query message, and the confirm button opens the balance detail screen.
 */
package com.meituan.android.wallet.voucher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.utils.CollectionUtils;
import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.ActionBarConfigUtil;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.meituan.android.wallet.balancelist.BalanceDetailActivity;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.voucher.request.VoucherResultPage;
import com.meituan.android.wallet.voucher.request.VoucherResultRequest;
import com.meituan.android.wallet.voucher.request.VoucherResultValueItem;

import java.util.List;

/**
 * 充值结果界面
 */
public class VoucherResultActivity extends PayBaseActivity implements
        View.OnClickListener, IRequestCallback {
    /**
     * Only one request type exists here, so the callbacks do not branch on the tag.
     */
    private static final int TAG_VOUCHER_RESULT = 15;

    /**
     * Message.what of the delayed query; onDestroy uses the same value to cancel it.
     */
    private static final int QUERY_DELAY_VOUCHER_RESULT = 19;

    /**
     * Delay in milliseconds before each query, both on opening and on manual refresh.
     */
    private static final int DELAY_TIME = 2500;

    /**
     * Created during field initialisation on the main thread, so the no-argument Handler uses the
     * main looper and refresh runs on the UI thread.
     */
    protected Handler requestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == QUERY_DELAY_VOUCHER_RESULT) {
                refresh();
            }
        }
    };

    private TextView walletVoucherFailDesc;

    private ImageView walletVoucherResultIcon;

    private TextView walletVoucherTitle;

    private LinearLayout walletVoucherItemContainer;

    private Button walletVoucherConfirmButton;

    private MenuItem refreshMenuItem;

    /**
     * Extra keys used by VoucherActivity when starting this screen; onCreate reads the same keys.
     */
    public static String TRADE_NO = "tradeNo";
    public static String ORDER_ID = "orderId";
    public static String OUT_NO = "outNo";

    private String tradeNo;
    private String orderId;
    private String outNo;

    private TextView walletVoucherTotalValue;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet__voucher_result_activty);
        ActionBarConfigUtil.configActionBarDisable(this);
        // A missing extra yields null, which is passed unchanged into the result request.
        tradeNo = getIntent().getStringExtra(
                TRADE_NO);
        orderId = getIntent().getStringExtra(
                ORDER_ID);
        outNo = getIntent().getStringExtra(
                OUT_NO);
        initView();
        // Progress is hidden only in onRequestSucc or onRequestException, because onRequestStart
        // and onRequestFinal are empty here.
        showProgress();
        requestHandler.sendEmptyMessageDelayed(QUERY_DELAY_VOUCHER_RESULT, DELAY_TIME);
    }

    public void initView() {
        walletVoucherFailDesc = (TextView) findViewById(R.id.wallet_voucher_failDesc);
        walletVoucherResultIcon = (ImageView) findViewById(R.id.wallet_voucher_result_icon);
        walletVoucherTotalValue = (TextView) findViewById(R.id.wallet_voucher_total_value);
        walletVoucherConfirmButton = (Button) findViewById(R.id.wallet_voucher_confirm_button);
        ViewUtils.dealButtonProviderResource(this, walletVoucherConfirmButton);
        walletVoucherTitle = (TextView) findViewById(R.id.wallet_voucher_title);
        walletVoucherItemContainer = (LinearLayout) findViewById(R.id.wallet_voucher_item_container);
        walletVoucherConfirmButton.setOnClickListener(this);
    }

    public void refresh() {
        // Each call comes from a delayed QUERY_DELAY_VOUCHER_RESULT message, reusing the ids read
        // in onCreate.
        new VoucherResultRequest(tradeNo, orderId, outNo).exe(this, TAG_VOUCHER_RESULT);
    }

    public void refreshView(VoucherResultPage voucherResultPage) {
        // Success hides the failure text and refresh item; failure shows both. refreshMenuItem is
        // null until the menu is created, and then onCreateOptionsMenu hides it by default.
        if (voucherResultPage.isChargeStatus()) {
            walletVoucherResultIcon.setImageResource(R.drawable.wallet__voucher_success);
            walletVoucherFailDesc.setVisibility(View.GONE);
            if (refreshMenuItem != null) {
                refreshMenuItem.setVisible(false);
            }
        } else {
            walletVoucherFailDesc.setVisibility(View.VISIBLE);
            walletVoucherFailDesc.setText(voucherResultPage.getFailDesc());
            walletVoucherResultIcon.setImageResource(R.drawable.wallet__voucher_failure);
            if (refreshMenuItem != null) {
                refreshMenuItem.setVisible(true);
            }
        }
        walletVoucherTitle.setText(voucherResultPage.getTitle());
        List<VoucherResultValueItem> itemList = voucherResultPage.getValueItemList();
        // Cleared first so a repeated query replaces the previous rows instead of appending to
        // them.
        walletVoucherItemContainer.removeAllViews();
        // Sum of the item values; for example items of 10.0 and 2.5 give 12.5, and with an empty
        // or null list it stays 0 and the divider is hidden.
        double totalPrice = 0;
        View walletVoucherTopDeviderLine = findViewById(R.id.wallet_voucher_top_devider_line);
        if(!CollectionUtils.isEmpty(itemList)){
            walletVoucherTopDeviderLine.setVisibility(View.VISIBLE);
            int size = itemList.size();
            for (int index = 0; index < size; index++) {
                VoucherResultValueItem item = itemList.get(index);
                View valueView = View.inflate(this, R.layout.wallet__voucher_result_value_item, null);
                TextView walletVoucherResultItemDesc = (TextView) valueView.findViewById(R.id.wallet_voucher_result_item_desc);
                TextView walletVoucherResultItemValue = (TextView) valueView.findViewById(R.id.wallet_voucher_result_item_value);
                walletVoucherResultItemDesc.setText(item.getDesc());
                // Each value is formatted by the Strings helper and placed into the money string
                // resource.
                walletVoucherResultItemValue.setText(getString(R.string.wallet__text_money, Strings.getFormattedDoubleValueWithZero(item.getValue())));
                walletVoucherItemContainer.addView(valueView);
                totalPrice += item.getValue();
            }
        }else{
            walletVoucherTopDeviderLine.setVisibility(View.GONE);
        }
        // The label text and the formatted total are concatenated into one string.
        walletVoucherTotalValue.setText(getResources().getString(R.string.wallet__voucher_total_text) + getString(R.string.wallet__text_money, Strings.getFormattedDoubleValueWithZero(totalPrice)));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.wallet__menu_vouchre_result_refresh,
                menu);
        // Hidden on creation; only a failed result in refreshView makes it visible.
        refreshMenuItem = menu.findItem(R.id.wallet_voucher_result_refresh);
        if (refreshMenuItem != null) {
            refreshMenuItem.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.wallet_voucher_result_refresh) {
            // No new delayed query is queued once the activity is finishing.
            if (!isFinishing()) {
                showProgress();
                requestHandler.sendEmptyMessageDelayed(QUERY_DELAY_VOUCHER_RESULT, DELAY_TIME);
                handled = true;
            }
        }
        if (!handled) {
            // Items other than refresh go to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestStart(final int tag) {
    }

    @Override
    public void onRequestSucc(final int tag, final Object data) {
        // Progress is hidden before rendering because onRequestFinal does nothing here.
        hideProgress();
        VoucherResultPage voucherResultPage = (VoucherResultPage) data;
        refreshView(voucherResultPage);
    }

    @Override
    public void onRequestException(final int tag, final Exception exception) {
        hideProgress();
        ExceptionUtils.handleException(this, exception, WalletActivity.class);
    }

    @Override
    public void onRequestFinal(final int tag) {
    }

    @Override
    protected void onDestroy() {
        // Removing the pending message stops a queued query from firing after the activity is
        // destroyed.
        requestHandler.removeMessages(QUERY_DELAY_VOUCHER_RESULT);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallet_voucher_confirm_button) {
            Intent intent = new Intent(this, BalanceDetailActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing BalanceDetailActivity in the task and
            // removes the activities above it, including this one, instead of stacking a new
            // instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
