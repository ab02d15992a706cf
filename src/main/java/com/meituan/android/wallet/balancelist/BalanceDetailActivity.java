/*
 * Shows the user's wallet balance, first from the per-user cache in BalanceDetailStorage and then
 * from a fresh WalletBalanceDetailRequest sent on every start. Both paths go through refreshView,
 * which draws the amount, icon, title and buttons, writes the detail back into the cache and
 * copies the voucher flags into fields. The voucher button reads those flags and either opens
 * vouchers, requires SMS verification first, or explains that a mobile number is needed; a
 * successful verification result then opens vouchers. The withdraw button opens the balance URL
 * from the last response, and the options menu opens the balance history list.
 */
package com.meituan.android.wallet.balancelist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.cashier.base.utils.Strings;
import com.meituan.android.library.R;
import com.meituan.android.paycommon.lib.WebView.WebViewActivity;
import com.meituan.android.paycommon.lib.activity.PayBaseActivity;
import com.meituan.android.paycommon.lib.config.MTPayConfig;
import com.meituan.android.paycommon.lib.config.MTPayProvider;
import com.meituan.android.paycommon.lib.paypassword.verifysms.VerifySMSActivity;
import com.meituan.android.paycommon.lib.request.IRequestCallback;
import com.meituan.android.paycommon.lib.utils.DialogUtils;
import com.meituan.android.paycommon.lib.utils.ExceptionUtils;
import com.meituan.android.paycommon.lib.utils.ImageTypeUtils;
import com.meituan.android.paycommon.lib.utils.ViewUtils;
import com.meituan.android.wallet.WalletAPI;
import com.meituan.android.wallet.index.WalletActivity;
import com.meituan.android.wallet.voucher.VoucherActivity;
import com.squareup.picasso.Picasso;

public class BalanceDetailActivity extends PayBaseActivity implements View.OnClickListener,
        IRequestCallback {

    /**
     * Key under which ifHasPassword is saved and restored across activity recreation.
     */
    public static final String IS_HAS_PASSWORD = "isHasPassword";
    public static final String IS_BIND_MOBILE = "isBindMobile";
    public static final String MOBILE = "mobile";

    /**
     * Appended to the app cache directory to form the directory handed to BalanceDetailStorage.
     */
    private static final String PATH = "/Balance_Detail";
    private static final int TAG_INFO = 99;
    /**
     * onActivityResult reacts to this request code only when the result code is 1.
     */
    public static final int VOUCHER_REQUEST_CODE = 101;
    private ImageView walletBalanceIcon;
    private TextView walletBalanceDetail;

    /**
     * Set only by onRequestSucc, never from the cache, because onCreate uses a local of the same
     * name. The withdraw button therefore does nothing until the first response arrives.
     */
    private BalanceDetail balanceDetail;
    private boolean ifHasPassword;
    private boolean ifBindMobile;
    private String mobile;

    private BalanceDetailStorage infoStorage;
    private String userId;
    private String cacheDir;
    /**
     * Supplies the user id that keys the cached entry.
     */
    public MTPayProvider provider = MTPayConfig.getProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallet__balance_detail);
        walletBalanceIcon = (ImageView) findViewById(R.id.wallet_balance_icon);
        walletBalanceDetail = (TextView) findViewById(R.id.wallet_banlance_detail);
        Button layout_voucher = (Button) findViewById(R.id.wallet_voucher);
        ViewUtils.dealButtonProviderResource(this, layout_voucher);
        Button wallet_withdraw = (Button) findViewById(R.id.wallet_withdraw);
        layout_voucher.setOnClickListener(this);
        wallet_withdraw.setOnClickListener(this);

        userId = provider.getUserId();
        cacheDir = getCacheDir() + com.meituan.android.wallet.balancelist.BalanceDetailActivity.PATH;
        infoStorage = BalanceDetailStorage.getInstance(cacheDir);
        infoStorage.setCacheDir(cacheDir);
        // A negative position means this user has nothing cached. Otherwise the cached detail is
        // drawn at once, before any response, and refreshView writes it back to the same slot.
        int position = infoStorage.lastCachedPosition(userId);
        if (position >= 0) {
            BalanceDetail balanceDetail = infoStorage.getBalanceDetailList().get(position);
            refreshView(balanceDetail);
        }
        // Only the password flag is restored here; the bind flag and mobile come back with the
        // next refreshView.
        if (savedInstanceState != null) {
            ifHasPassword = savedInstanceState.getBoolean(com.meituan.android.wallet.balancelist.BalanceDetailActivity.IS_HAS_PASSWORD);
        }
    }

    /**
     * Draws one detail and stores it as the current user's cached entry, replacing the entry at
     * lastCachedPosition or appending when there is none. onCreate calls it with cached data and
     * onRequestSucc with fresh data.
     */
    public void refreshView(BalanceDetail balanceDetail) {
        walletBalanceDetail.setText(getString(R.string.wallet__text_money,
                Strings.getFormattedDoubleValueWithZero(balanceDetail.getBalance())));

        Button layout_voucher = (Button) findViewById(R.id.wallet_voucher);
        Button wallet_withdraw = (Button) findViewById(R.id.wallet_withdraw);
        // Withdraw is always made visible; the charge flag only changes its style and whether the
        // voucher button shows.
        wallet_withdraw.setVisibility(View.VISIBLE);
        if (balanceDetail.isChargeButtonShown()) {
            layout_voucher.setVisibility(View.VISIBLE);
            wallet_withdraw.setBackgroundResource(R.drawable.wallet__bg_balance_detail_white);
            wallet_withdraw.setTextColor(getResources().getColor(R.color.black2));
        } else {
            layout_voucher.setVisibility(View.GONE);
            wallet_withdraw.setBackgroundResource(R.drawable.mtpaysdk__bg_button);
            wallet_withdraw.setTextColor(getResources().getColor(R.color.white));
        }
        // With no icon URL the image view keeps its layout image. Otherwise Picasso loads the WebP
        // form of the URL and shows the money bag while loading and on error.
        if (!TextUtils.isEmpty(balanceDetail.getBalanceIconUrl())) {
            Picasso.with(this)
                    .load(ImageTypeUtils.getWebpUrl(balanceDetail.getBalanceIconUrl()))
                    .error(R.drawable.wallet__voucher_money_bag)
                    .placeholder(R.drawable.wallet__voucher_money_bag)
                    .into(walletBalanceIcon);
        }

        // Looked up again because this also runs after responses, where an earlier call may
        // already have appended an entry for this user.
        int position = infoStorage.lastCachedPosition(userId);
        if (position >= 0) {
            infoStorage.setBalanceDetailListAtPosition(position, balanceDetail);
        } else {
            infoStorage.appendBalanceDetail(balanceDetail);
        }

        // An empty title or button description keeps the text the view already has.
        if (!TextUtils.isEmpty(balanceDetail.getPageTitle())) {
            getSupportActionBar().setTitle(balanceDetail.getPageTitle());
        }

        if (!TextUtils.isEmpty(balanceDetail.getWithdrawButtonDesc())) {
            wallet_withdraw.setText(balanceDetail.getWithdrawButtonDesc());
        }

        // actForLayoutVoucher reads these three fields, so they always follow the most recently
        // drawn detail, whether cached or fresh.
        ifBindMobile = balanceDetail.isIfBindMobile();
        ifHasPassword = balanceDetail.isIfHasPassword();
        mobile = balanceDetail.getMobile();
    }

    @Override
    protected void onStart() {
        // Runs on every start, including returns from vouchers, verification or the list, so the
        // balance is fetched again each time.
        refresh();
        super.onStart();
    }

    protected void refresh() {
        new WalletBalanceDetailRequest().exe(this, TAG_INFO);
    }

    @Override
    public void onRequestSucc(int tag, Object info) {
        balanceDetail = (BalanceDetail) info;
        // The user id comes from the provider, not the response, and is stored so the cached entry
        // is matched to this user.
        balanceDetail.setUserId(userId);
        refreshView(balanceDetail);
    }

    @Override
    public void onRequestException(int tag, Exception error) {
        ExceptionUtils.handleException(this, error, WalletActivity.class);
    }

    @Override
    public void onRequestStart(int tag) {
    }

    @Override
    public void onRequestFinal(int tag) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wallet_voucher) {
            actForLayoutVoucher();
        } else if (v.getId() == R.id.wallet_withdraw) {
            if (balanceDetail != null && !TextUtils.isEmpty(balanceDetail.getBalanceUrl())) {
                WebViewActivity.openWithLinkedUrl(this, balanceDetail.getBalanceUrl());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wallet__menu_balance_list_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnResult;
        // The isFinishing check keeps the list from being launched while this activity is closing.
        if (item.getItemId() == R.id.balance_list_detail && !isFinishing()) {
            Intent intent = new Intent(this, BalanceListActivity.class);
            startActivity(intent);
            returnResult = true;
        } else {
            returnResult = super.onOptionsItemSelected(item);
        }
        return returnResult;
    }

    private void actForLayoutVoucher() {
        if (ifBindMobile) {
            if (ifHasPassword) {
                //有密码
                startVoucherActivity();
            } else {
                //没有密码
                DialogUtils.showToast(getApplicationContext(), getString(R.string.wallet__no_password_before_voucher));
                // A toast explains why, then verification starts; its result arrives in
                // onActivityResult with VOUCHER_REQUEST_CODE.
                startVerifySmsActivity();
            }
        } else {
            //非绑定手机号
            DialogUtils.showDialogWithButton(this, null, getString(R.string.wallet__text_no_mobile_voucher), 0, getString(R.string.wallet__i_known), null);
        }
    }

    private void startVoucherActivity() {
        Intent selectVoucherIntent = new Intent(this, VoucherActivity.class);
        startActivity(selectVoucherIntent);
    }

    private void startVerifySmsActivity() {
        Intent intent = new Intent(this, VerifySMSActivity.class);
        intent.putExtra("phone", mobile);
        intent.putExtra("scene", 102);
        startActivityForResult(intent, VOUCHER_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from verification is treated as success. The flag is set locally so a
        // later tap goes straight to vouchers, until the next refreshView replaces it with the
        // server's value.
        if (1 == resultCode && VOUCHER_REQUEST_CODE == requestCode) {
            //可以转转获券了
            ifHasPassword = true;
            startVoucherActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(IS_HAS_PASSWORD, ifHasPassword);
    }

    @Override
    public void onBackPressed() {
        // When the activity was opened with intent data, the wallet home is opened and the
        // activity finishes. The normal back handling still runs after that.
        if (getIntent().getData() != null) {
            WalletAPI.open(this);
            finish();
        }
        super.onBackPressed();
    }
}
