/*
 * Runs a small-payment checkout screen: it takes order parameters from the launch arguments or
 * from saved state, loads a cashier description from the server, shows product, amounts, an
 * account-balance toggle and payment tools, and then submits the payment. Data from the cashier
 * response fills the amount fields and the PaymentToolAdapter, and updateView recomputes
 * needPayAmount and confirmPayAmount from them whenever the balance toggle or the selected tool
 * changes. All three network calls share one pattern: the request field is non-null only while
 * that call is in flight, which blocks duplicates, and it is cleared in onRequestFinish or
 * onRequestFailed. A successful submit is routed by its Flag to immediate completion, to
 * PayManager, to a viewed URI or to a card-payment screen, and results come back through
 * PayManager callbacks or onActivityResult. A countdown built from the cashier data closes the
 * screen when the order's remaining time runs out.
 */
package com.dianping.cashier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.adapter.BasicAdapter;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.util.PriceFormatUtils;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;
import com.dianping.util.DeviceUtils;
import com.dianping.utils.DSLog;
import com.dianping.utils.DSUtils;
import com.dianping.utils.KeyboardUtils;
import com.dianping.utils.RequestUrlBuilder;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.TableView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NovaButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小额支付
 * 
 */
public class MiniPayOrderActivity extends MerchantActivity implements View.OnClickListener, TableView.OnItemClickListener {

	/**
	 * Used as the log tag when onPayFailed records a failed SDK payment.
	 */
	public static final String TAG = MiniPayOrderActivity.class.getSimpleName();

	/**
	 * Currency sign that is put, followed by a space, in front of every amount this screen
	 * displays.
	 */
	private static final String RMB = "\u00a5";

	/**
	 * Handler message that re-runs the cashier request; onDestroy and onProgressDialogCancel
	 * remove it so that no retry fires after the screen is gone.
	 */
	public static final int MSG_RETRY_GETPAYCASHIER = 1;
	/**
	 * Maximum number of retries after the first failure, so the cashier request is tried at most
	 * four times: failures one to three each schedule a retry, and the fourth failure closes the
	 * screen.
	 */
	public static final int GETPAYCASHIER_REQUEST_RETRY_COUNT = 3;
    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them.
     */
    public static final int REQUEST_CODE_WEB = 101;
    public static final int REQUEST_CODE_ALISDK = 102;
    public static final int REQUEST_CODE_UMPAY = 103;
    public static final int REQUEST_CODE_TENPAY = 104;
    public static final int REQUEST_CODE_BANK = 106;

	protected String callBackUrl; // 支付成功后回调Url
	protected String callBackFailUrl; // 支付失败后回调Url
	protected int productCode; // 商品编号
	protected String orderId; // 订单ID
	protected String token; // token
	/**
	 * These amounts are recomputed together by updateView, for example amount 100, discount 10 and
	 * 30 of balance used give needPayAmount 60, and a tool event discount of 5 then gives
	 * confirmPayAmount 55.
	 */
	protected double amount; // 支付总金额
	protected double discountAmount; // 优惠金额
	protected double balanceAmount; // 账户余额
	protected double needPayAmount; // 需要支付的金额
	protected double confirmPayAmount; // 确认支付上的支付金额
	/**
	 * Flipped by a tap on the balance row and kept across recreation, so updateView can redraw the
	 * row in the same state.
	 */
	protected boolean useBalance = false; // 是否使用余额
    protected String productInfo; // 商品详情描述信息

	/**
	 * Built in onCreate holding only ProductCode, and carried through saved state.
	 */
	protected DPObject dpPayProduct; // 支付的商品信息
	/**
	 * Stays null until the first cashier response of type PayCashier arrives; updateView and the
	 * pay button handler read fields from it.
	 */
	protected DPObject dpPayCashier; // 支付收银台

	protected LinearLayout layerPayOrderTimer;// 订单倒计时视图
	protected LinearLayout layerProductInfo;//商品信息详情块
	protected TextView tvProductTitle;// 商品描述
	protected BasicSingleItem itemCount;// 数量
	protected BasicSingleItem itemTotalAmount;// 总金额

	protected LinearLayout layerCashier;// 收银台块
	protected BasicSingleItem itemBalanceAmount;// 是否使用账户余额
	protected BasicSingleItem itemNeedPayAmount;// 需支付金额

	protected LinearLayout layerPaymentTool;// 支付方式块
	protected TableView tablePaymentTool;// 支付方式
	protected PaymentToolAdapter paymentToolAdapter;// 支付方式列表适配器

	protected NovaButton btnConfirmPay;// 确认支付

	/**
	 * Each request field is non-null only while its call runs; the request methods do nothing
	 * while it is set, and the response handlers clear it.
	 */
	protected MApiRequest getPayCashierRequest;// 结算页
	protected MApiRequest payOrderLiteRequest;// 支付
	protected MApiRequest getPayCodeRequest;// 获取支付验证码

	/**
	 * Set when the countdown finishes; requestPayOrderLite refuses to submit while it is true.
	 */
	protected boolean remainTimeExpired = false; // 支付剩余时间是否已过期
	protected CountDownTimer remainPayTimer;// 支付剩余时间Timer
	protected CountDownTimer remainPayCodeTimer;// 记录重新获取验证码的时间

	/**
	 * Counts scheduled cashier retries and is compared with GETPAYCASHIER_REQUEST_RETRY_COUNT.
	 */
	protected int getPayCashierRequestCount = 0;// 获取结算页异常重试次数

	/**
	 * Base address that every request in this class builds its URL from; it is set in onCreate.
	 */
	private String mDealDomain;

	/**
	 * A new dialog is created by each showPayVertifyDialog call; the code-resend countdown writes
	 * its button text into it.
	 */
	protected PayVerifyDialog payVerifyDialog;

	/**
	 * Created with the looper of the thread that builds the activity, and it only handles the
	 * delayed cashier retry.
	 */
	protected Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_RETRY_GETPAYCASHIER) {
				requestGetPayCashier(false);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDealDomain = "https://api.p.dianping.com/";

		// A fresh launch reads every value from the launch parameters; a recreated screen restores
		// them from the keys written in onSaveInstanceState.
		if (savedInstanceState == null) {
			this.callBackUrl = this.getStringParam("callbackurl");
			this.callBackFailUrl = this.getStringParam("callbackfailurl");
			this.productCode = this.getIntParam("productcode", -1);
			this.orderId = this.getStringParam("orderid");
			this.productInfo = this.getStringParam("productinfo");
			this.token = getStringParam("token");

			// Product object that carries only the product code.
			this.dpPayProduct = new DPObject("PayProduct").edit().putInt("ProductCode", this.productCode).generate();

			// Empty adapter; it is filled once the cashier response arrives.
			paymentToolAdapter = new PaymentToolAdapter();
		} else {
			this.callBackUrl = savedInstanceState.getString("callBackUrl");
			this.callBackFailUrl = savedInstanceState.getString("callBackFailUrl");
			this.productInfo = savedInstanceState.getString("productInfo");
			this.token = savedInstanceState.getString("token");

			this.dpPayProduct = savedInstanceState.getParcelable("dpPayProduct");

			this.orderId = savedInstanceState.getString("orderId");
			this.productCode = savedInstanceState.getInt("productcode");
			this.dpPayCashier = savedInstanceState.getParcelable("dpPayCashier");

			this.remainTimeExpired = savedInstanceState.getBoolean("remainTimeExpired");
			this.useBalance = savedInstanceState.getBoolean("useBalance");

			// Rebuilds the adapter from its saved fields so that the tool list, the selected tool,
			// the bank element and the discount mode survive recreation.
			paymentToolAdapter = new PaymentToolAdapter(//
					savedInstanceState.getParcelableArrayList("dpPaymentToolList"),//
					(DPObject) savedInstanceState.getParcelable("dpCurrentPaymentTool"),//
					savedInstanceState.getBoolean("currentPaymentToolHasEventDiscount"),//
					(DPObject) savedInstanceState.getParcelable("dpBankElement"),//
					savedInstanceState.getDouble("needPaymentToolPayAmount"),//
					savedInstanceState.getBoolean("displayMorePaymentTool"),//
					savedInstanceState.getInt("currentPaymentToolDiscountMode"));

			// Amounts are not saved on their own, so they are derived again from the restored
			// cashier object.
			if (dpPayCashier != null) {
				amount = dpPayCashier.getDouble("Amount");
				discountAmount = dpPayCashier.getDouble("DiscountAmount");
			}
		}

		// productCode falls back to -1 when the parameter is absent, and any negative value closes
		// the screen with a toast.
		if (productCode < 0) {
			Toast.makeText(this, R.string.none_product, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// orderId must parse as a positive int: "0", "-5" or "abc" finish the screen, and nothing
		// else in onCreate runs on that branch.
		if (orderId == null || !isPositiveInt(orderId)) {
			finish();
		} else {
			// When no token came with the launch, the logged-in account supplies one; without a
			// login the screen closes.
			if (TextUtils.isEmpty(token)) {
				if (!isLogined()) {
					finish();
					return;
				} else {
					token = accountService().edper();
				}
			}

			setupView();

			// With no cashier yet, it is fetched and the view is filled on its response; a
			// restored cashier restarts the countdown from the RemainSecond stored in that object.
			if (dpPayCashier == null) {
				requestGetPayCashier(true);
			} else {
				setupRemainTime();
				updateView();
			}
		}
	}

	/**
	 * Any text Integer.parseInt rejects, including values beyond int range such as "99999999999",
	 * counts as not positive.
	 */
	private static boolean isPositiveInt(String value) {
		try {
			return Integer.parseInt(value) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys written here must match the ones onCreate reads back, including the lowercase
		// "productcode".
		outState.putString("callBackUrl", this.callBackUrl);
		outState.putString("callBackFailUrl", this.callBackFailUrl);
		outState.putString("productInfo", this.productInfo);
		outState.putString("token", this.token);
		outState.putParcelable("dpPayProduct", this.dpPayProduct);

		outState.putString("orderId", this.orderId);
		outState.putInt("productcode", this.productCode);

		outState.putParcelable("dpPayCashier", this.dpPayCashier);

		outState.putBoolean("remainTimeExpired", this.remainTimeExpired);
		outState.putBoolean("useBalance", this.useBalance);

		// The adapter's state is saved field by field and handed back to its seven-argument
		// constructor on restore.
		outState.putParcelableArrayList("dpPaymentToolList", paymentToolAdapter.dpPaymentToolList);
		outState.putParcelable("dpCurrentPaymentTool", paymentToolAdapter.dpCurrentPaymentTool);
		outState.putBoolean("currentPaymentToolHasEventDiscount", paymentToolAdapter.currentPaymentToolHasEventDiscount);
		outState.putParcelable("dpBankElement", paymentToolAdapter.dpBankElement);
		outState.putDouble("needPaymentToolPayAmount", paymentToolAdapter.needPaymentToolPayAmount);
		outState.putBoolean("displayMorePaymentTool", paymentToolAdapter.displayMorePaymentTool);
		outState.putInt("currentPaymentToolDiscountMode", paymentToolAdapter.currentPaymentToolDiscountMode);
	}

	@Override
	protected void onDestroy() {
		// Timers are cancelled so their onFinish cannot finish the screen or write to the dialog
		// afterwards, and requests are aborted so that no callback arrives after destruction.
		mHandler.removeMessages(MSG_RETRY_GETPAYCASHIER);

		if (this.remainPayCodeTimer != null) {
			this.remainPayCodeTimer.cancel();
		}
		if (this.remainPayTimer != null) {
			this.remainPayTimer.cancel();
		}
		if (this.getPayCashierRequest != null) {
			mapiService().abort(this.getPayCashierRequest, this, true);
			this.getPayCashierRequest = null;
		}
		if (this.payOrderLiteRequest != null) {
			mapiService().abort(this.payOrderLiteRequest, this, true);
			this.payOrderLiteRequest = null;
		}

		if (this.getPayCodeRequest != null) {
			mapiService().abort(this.getPayCodeRequest, this, true);
			this.getPayCodeRequest = null;
		}

		// Releases the payment manager, which pay() uses for SDK payments.
		PayManager.instance().release();

		super.onDestroy();
	}

	@Override
	public void onProgressDialogCancel() {
		// Cancelling while the cashier loads closes the screen, since there is nothing to show
		// yet; cancelling a submit only aborts it and keeps the screen open.
		super.onProgressDialogCancel();

		if (this.getPayCashierRequest != null) {
			mHandler.removeMessages(MSG_RETRY_GETPAYCASHIER);

			mapiService().abort(this.getPayCashierRequest, this, true);
			this.getPayCashierRequest = null;

			finish();
		}

		if (this.payOrderLiteRequest != null) {
			mapiService().abort(this.payOrderLiteRequest, this, true);
			this.payOrderLiteRequest = null;
		}
	}

	// 初始化View
	private void setupView() {
		// Finds the views and binds the listeners; paymentToolAdapter must already exist, which
		// onCreate ensures before calling this.
		this.setContentView(R.layout.mini_pay_order_layout);

		this.layerPayOrderTimer = (LinearLayout) findViewById(R.id.layer_payordertimer);
		// Stays hidden until setupRemainTime starts a countdown.
		this.layerPayOrderTimer.setVisibility(View.GONE);

		this.tvProductTitle = (TextView) findViewById(R.id.tv_producttitle);
		this.layerProductInfo = (LinearLayout) this.findViewById(R.id.layer_productinfo);

		this.itemCount = (BasicSingleItem) findViewById(R.id.item_count);
		this.itemTotalAmount = (BasicSingleItem) findViewById(R.id.item_totalamount);

		this.layerCashier = (LinearLayout) this.findViewById(R.id.layer_cashier);

		this.itemBalanceAmount = (BasicSingleItem) findViewById(R.id.item_balanceamount);
		this.itemBalanceAmount.setOnClickListener(this);

		this.itemNeedPayAmount = (BasicSingleItem) findViewById(R.id.item_needpayamount);

		this.layerPaymentTool = (LinearLayout) this.findViewById(R.id.layer_paymenttool);
		this.tablePaymentTool = (TableView) this.findViewById(R.id.table_paymenttool);

		this.btnConfirmPay = (NovaButton) this.findViewById(R.id.pay);
		this.btnConfirmPay.setOnClickListener(this);

		this.tablePaymentTool.setAdapter(paymentToolAdapter);
		this.tablePaymentTool.setOnItemClickListener(this);
	}

	// 更新界面
	private void updateView() {
		// Needs dpPayCashier to be non-null; it starts from amount minus discount and then takes
		// away balance and tool discount in order.
		this.needPayAmount = this.amount - this.discountAmount;

		String title = this.dpPayCashier.getString("ProductTitle");
		if (!TextUtils.isEmpty(title)) {
			this.tvProductTitle.setText(title);
            this.tvProductTitle.setVisibility(View.VISIBLE);
		} else {
            this.tvProductTitle.setVisibility(View.GONE);
        }
        // productInfo is JSON array text that showProductInfoView turns into rows.
        if (!TextUtils.isEmpty(this.productInfo)) {
            showProductInfoView(this.productInfo);
            this.layerProductInfo.setVisibility(View.VISIBLE);
        } else {
            this.layerProductInfo.setVisibility(View.GONE);
        }
        int count = this.dpPayCashier.getInt("Count");
		this.itemCount.setSubTitle(String.valueOf(count));

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		StringBuffer strTotalAmount = new StringBuffer("");
		// With a discount, the first line shows amount minus discount and the second line shows
		// the discount; the spans begin at the first line's length, newline included, so only the
		// second line turns gray and small.
		if (discountAmount > 0) {
			strTotalAmount = strTotalAmount.append(RMB).append(" ").append(PriceFormatUtils.formatPrice(amount - discountAmount)).append("\n");
			ssb.append(strTotalAmount);

			String strDiscountAmount = "已优惠" + PriceFormatUtils.formatPrice(discountAmount) + "元";
			ssb.append(strDiscountAmount);

			ssb.setSpan(//
					new ForegroundColorSpan(this.getResources().getColor(R.color.text_color_gray)),//
					strTotalAmount.length(), strTotalAmount.length() + strDiscountAmount.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

			ssb.setSpan(//
					new AbsoluteSizeSpan(24),// 24px
					strTotalAmount.length(), strTotalAmount.length() + strDiscountAmount.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			strTotalAmount = strTotalAmount.append(RMB).append(" ").append(PriceFormatUtils.formatPrice(amount));
			ssb.append(strTotalAmount);
		}

		this.itemTotalAmount.setSubTitle(ssb);
		this.itemTotalAmount.getSubTitleView().setGravity(Gravity.RIGHT);

		// The balance row appears only when the server allows balance use and the user's balance
		// is positive.
		boolean canUseBalance = this.dpPayCashier.getBoolean("CanUseBalance");// 是否可以使用余额支付
		if (canUseBalance) {
			double userBalance = this.dpPayCashier.getDouble("UserBalance");
			if (userBalance > 0) {
				this.layerCashier.setVisibility(View.VISIBLE);

				this.itemBalanceAmount.setIndicator(R.drawable.cbx_bg);

				// The row can be toggled only while there is still something to pay.
				if (this.needPayAmount > 0 && userBalance > 0) {
					this.itemBalanceAmount.setClickable(true);
				} else {
					this.itemBalanceAmount.setRightImageViewSelected(false);
					this.itemBalanceAmount.setClickable(false);
				}

				// Balance used is the smaller of the amount due and the balance: with 60 due and a
				// balance of 30 it is 30, and with a balance of 100 it is 60, which leaves nothing
				// to pay.
				this.balanceAmount = 0;
				if (this.useBalance) {
					this.itemBalanceAmount.setRightImageViewSelected(true);

					if (this.needPayAmount > userBalance) {
						balanceAmount = userBalance;
					} else { // 余额不少于实际支付金额
						balanceAmount = this.needPayAmount;
					}

					this.itemBalanceAmount.setTitle("使用余额");
					this.itemBalanceAmount.setSubTitle(balanceAmount > 0 ? "-" + RMB + " " + PriceFormatUtils.formatPrice(balanceAmount) : "");
				} else {
					this.itemBalanceAmount.setRightImageViewSelected(false);
					this.itemBalanceAmount.setTitle("账户余额");
					this.itemBalanceAmount.setSubTitle(RMB + " " + PriceFormatUtils.formatPrice(userBalance) + " ");
				}

				// Whatever the balance covers is taken off the amount still due.
				this.needPayAmount = this.needPayAmount - this.balanceAmount;
			} else {
				this.layerCashier.setVisibility(View.GONE);
			}
		} else {
			this.layerCashier.setVisibility(View.GONE);
		}

		// Clamped at zero for the case where the discount is larger than the amount.
		if (this.needPayAmount < 0) {
			this.needPayAmount = 0;
		}
		itemNeedPayAmount.setSubTitle(RMB + " " + PriceFormatUtils.formatPrice(needPayAmount));

		// The adapter needs the amount due after the balance is taken off to decide whether the
		// tool's event discount can apply.
		paymentToolAdapter.setNeedPayAmount(needPayAmount);

		// The tool list is hidden when nothing is left to pay or when there are no tools.
		if (this.needPayAmount > 0 && this.paymentToolAdapter.getCount() > 0) {
			this.layerPaymentTool.setVisibility(View.VISIBLE);
		} else {
			this.layerPaymentTool.setVisibility(View.GONE);
		}

		// getPaymentToolEventDiscountAmount also sets the discount mode, so it must run after
		// setNeedPayAmount: with 60 due and an event discount of 5 the button shows 55, and with
		// an event discount of 70 the mode becomes CANNOTUSE and 60 stays.
		this.confirmPayAmount = this.needPayAmount - paymentToolAdapter.getPaymentToolEventDiscountAmount();
		if (this.confirmPayAmount < 0) {
			this.confirmPayAmount = 0;
		}

		this.btnConfirmPay.setText(PriceFormatUtils.formatPrice(confirmPayAmount) + "元  确认支付");

		// Redraws the rows so the checked tool shows its new discount mode.
		paymentToolAdapter.notifyDataSetChanged();
	}

	// 显示剩余时间
	private void setupRemainTime() {
		// Cancelling first means a second cashier response cannot leave two timers running.
		if (this.remainPayTimer != null) {
			this.remainPayTimer.cancel();
		}

		if (this.dpPayCashier == null) {
			return;
		}

		if (this.dpPayCashier.getObject("CountDownInfo") != null) {
			DPObject dpCountDownInfo = this.dpPayCashier.getObject("CountDownInfo");
			boolean needCountDown = dpCountDownInfo.getBoolean("NeedCountDown");
			// No countdown is shown when CountDownInfo is missing, when NeedCountDown is false or
			// when RemainSecond is not positive.
			if (!needCountDown) { // 不需要显示剩余时间倒计时
				return;
			}

			int remainSecond = dpCountDownInfo.getInt("RemainSecond");
			if (remainSecond > 0) {
				this.remainPayTimer = new CountDownTimer(remainSecond * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						SpannableStringBuilder ssb = new SpannableStringBuilder();

						// For 125000 ms left this gives 125 s, shown as "02分05秒" with the digit
						// pairs in orange; the second span starts after the minute text and its
						// unit character.
						int remainTime = (int) millisUntilFinished / 1000;
						long minutes = remainTime / 60;
						long seconds = remainTime % 60;

						String strMin = ((minutes < 10) ? "0" : "") + minutes;
						String strMinHint = strMin + "分";

						String strSec = ((seconds < 10) ? "0" : "") + seconds;
						String strSecHint = strSec + "秒";

						ssb.append(strMinHint);
						ssb.append(strSecHint);

						ssb.setSpan(//
								new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)),//
								0, strMin.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

						ssb.setSpan(//
								new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)),//
								strMinHint.length(), strMinHint.length() + strSec.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

						TextView tvRemainTime = (TextView) layerPayOrderTimer.findViewById(R.id.remain_time);
						tvRemainTime.setText(ssb);
					}

					@Override
					public void onFinish() {
						// The final text is always "00分00秒", which is why the spans use the fixed
						// ranges 0–2 and 3–5.
						SpannableStringBuilder ssb = new SpannableStringBuilder();

						long minutes = 0;
						long seconds = 0;

						ssb.append((minutes < 10 ? "0" : "") + minutes).append("分");
						ssb.append((seconds < 10 ? "0" : "") + seconds).append("秒");

						ssb.setSpan(//
								new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)),//
								0, 2, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.setSpan(//
								new ForegroundColorSpan(getResources().getColor(R.color.text_color_orange)),//
								3, 5, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

						TextView tvRemainTime = (TextView) layerPayOrderTimer.findViewById(R.id.remain_time);
						tvRemainTime.setText(ssb);

						// The order is flagged as expired before the screen closes.
						remainTimeExpired = true;

						finish();
					}
				};

				this.remainPayTimer.start();

				layerPayOrderTimer.setVisibility(View.VISIBLE);
			}
		}
	}

    /**
     * Each array element needs "title" and "content" strings; old rows are removed only after the
     * array parses, and an error stops the loop while keeping the rows already added.
     */
    protected void showProductInfoView(String jStr) {
        try {
            JSONArray jsonArray = new JSONArray(jStr);
            layerProductInfo.removeAllViews();
            for (int i = 0; i < jsonArray.length(); i++) {
                TitleContentItem item = new TitleContentItem(this);
                JSONObject jo = jsonArray.getJSONObject(i);
                item.setTitle(jo.getString("title"));
                item.setContent(jo.getString("content"));
                layerProductInfo.addView(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	// 获取支付结算页
	private void requestGetPayCashier(boolean firstCall) {
		// Does nothing while a cashier request is in flight; retries pass false, and the dialog
		// from the first call stays up because onRequestFailed dismisses it only after the last
		// attempt.
		if (this.getPayCashierRequest == null) {
			RequestUrlBuilder builder = RequestUrlBuilder.createBuilder(mDealDomain);
			builder.appendPath("getbizpaycashier.bizpay");
			builder.addParam("orderid", this.orderId);
			builder.addParam("productcode", this.productCode);
			builder.addParam("token", this.token);

			// GET with caching disabled, so every attempt reaches the server.
			this.getPayCashierRequest = new BasicMApiRequest(builder.buildUrl(), "GET", null, CacheType.DISABLED, false, null);
			mapiService().exec(this.getPayCashierRequest, this);

			if (firstCall) { // 只在开始请求时显示进度文字
				showProgressDialog("正在获取订单信息...");
			}
		}
	}

	// 支付订单
	private void requestPayOrderLite(String payVerifyCode, boolean continueConfirm) {
		// Once the order has expired, submitting shows a non-cancellable alert, and its button
		// leads to seckillForward.
		if (remainTimeExpired) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("该订单已过期，不能支付了!").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dlg, int which) {
					seckillForward();
				}
			}).setCancelable(false).show();
		} else {
			// A tool is required only when something is left to pay, so an order fully covered by
			// balance can be submitted with no tool selected.
			if (this.needPayAmount > 0 && this.paymentToolAdapter.getCurrentPaymentTool() == null) {
				this.showAlert("请选择支付方式");
				return;
			}

			if (this.payOrderLiteRequest == null) {
				RequestUrlBuilder builder = RequestUrlBuilder.createBuilder(mDealDomain);
				builder.appendPath("payorderlite.bizpay");
				builder.addParam("cx", DeviceUtils.cxInfo("payorder"));
				builder.addParam("token", this.token);
				builder.addParam("orderid", this.orderId);
				// getCurrentPaymentToolID prefers the PaymentID of the bank element over the ID of
				// the selected tool.
				builder.addParam("paymenttool", paymentToolAdapter.getCurrentPaymentToolID());
				builder.addParam("productcode", this.productCode);
				// Reads the row's checked state, which updateView sets from useBalance.
				builder.addParam("usebalance", this.itemBalanceAmount.isRightImageViewSelected() ? 1 : 0);
				Log.d("minipay", "cx:" + DeviceUtils.cxInfo("payorder") + ";orderid:" + this.orderId + ";productcode" + this.productCode + ";paymenttool:" + paymentToolAdapter.getCurrentPaymentToolID() + ";");

				// A verification code is sent only when resubmitting from the verify dialog.
				if (!TextUtils.isEmpty(payVerifyCode)) {
					builder.addParam("mobileverifycode", payVerifyCode);
				}

				// Every caller in this class passes false here.
				builder.addParam("continueconfirm", continueConfirm ? 1 : 0);

				this.payOrderLiteRequest = new BasicMApiRequest(builder.buildUrl(), "GET", null, CacheType.DISABLED, false, null);
				mapiService().exec(this.payOrderLiteRequest, this);

				showProgressDialog("正在提交...");
			}
		}
	}

	/**
	 * No progress dialog is shown; when the response arrives, the 60-second resend countdown
	 * restarts.
	 */
	private void requestPayCode() {
		if (this.getPayCodeRequest == null) {
			RequestUrlBuilder builder = RequestUrlBuilder.createBuilder(mDealDomain);
			builder.appendPath("paymobileverify.pay");
			builder.addParam("token", this.token);
			builder.addParam("orderid", this.orderId);

			this.getPayCodeRequest = new BasicMApiRequest(builder.buildUrl(), "GET", null, CacheType.DISABLED, false, null);
			mapiService().exec(this.getPayCodeRequest, this);
		}
	}

	// MApi Service Delegate
	@Override
	public void onRequestStart(MApiRequest mApiRequest) {
	}

	@Override
	public void onRequestProgress(MApiRequest mApiRequest, int index, int count) {
	}

	@Override
	public void onRequestFinish(MApiRequest req, MApiResponse resp) {
		// The response result is cast to DPObject before the handler checks which request it
		// belongs to.
		DPObject result = (DPObject) resp.result();
		if (req == getPayCashierRequest) {
			dismissDialog();

			// Cleared before the result is handled, so a later request can start.
			this.getPayCashierRequest = null;

			// A result of any other type only dismisses the progress dialog and leaves the screen
			// as it is.
			if (DSUtils.isDPObjectof(result, "PayCashier")) {
				this.dpPayCashier = result;

				// The server's ProductInfo replaces the launch parameter only when it is
				// non-empty.
				if (!TextUtils.isEmpty(dpPayCashier.getString("ProductInfo"))) {
					this.productInfo = dpPayCashier.getString("ProductInfo");
				}

				this.amount = this.dpPayCashier.getDouble("Amount");
				this.discountAmount = this.dpPayCashier.getDouble("DiscountAmount");

				// setPaymentTools keeps a tool that is already selected, for example a restored
				// one, and picks IsLastUsed only when nothing is selected.
				paymentToolAdapter.setPaymentTools(Arrays.asList(this.dpPayCashier.getArray("PaymentTools")));

				// The amounts and tools must be set before updateView reads them.
				setupRemainTime();

				updateView();
			}
		} else if (req == payOrderLiteRequest) {
			dismissDialog();

			// The verify dialog closes whenever a submit returns, whatever the outcome.
			dismissPayVerifyDialog();

			this.payOrderLiteRequest = null;

			if (DSUtils.isDPObjectof(result, "PaymentResult")) {
				DPObject dpPaymentResult = result;
				int resultCode = dpPaymentResult.getInt("ResultCode");
				Log.d("minipay", "resultCode:" + resultCode + ";ErrorMsg:" + dpPaymentResult.getString("ErrorMsg") + ";ErrorCode:" + dpPaymentResult.getInt("ErrorCode") + "Flag:" + dpPaymentResult.getString("Flag") + ";Content:" + dpPaymentResult.getString("Content"));
				// ResultCode 1 is routed by its Flag, and any other code shows the failure alert.
				if (resultCode == 1) {
					handlePayOrderRequestResult(dpPaymentResult);
				} else {
					showPayAlertMsg(R.string.pay_failed_message);
				}
			}
		} else if (req == getPayCodeRequest) {
			// Cancels any running resend timer before starting a new one, and shows the server's
			// Content as a toast.
			this.getPayCodeRequest = null;
			if (remainPayCodeTimer != null) {
				remainPayCodeTimer.cancel();
			}

			Toast.makeText(this, result.getString("Content"), Toast.LENGTH_SHORT).show();
			setRemainPayCodeTimer();
		}
	}

	private void showPayAlertMsg(int messageId) {
		// Does nothing for a non-positive id; the OK button views the home URI and leaves this
		// screen open.
		if (messageId > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(messageId).setPositiveButton(R.string.pay_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
					startActivity(intent);
				}
			}).setCancelable(true).create().show();

		}

	}

	@Override
	public void onRequestFailed(MApiRequest req, MApiResponse resp) {
		SimpleMsg message = resp.message();

		if (req == this.getPayCashierRequest) {
			this.getPayCashierRequest = null;

			// Each failure before the limit schedules a retry after 3000 ms, so a request that
			// always fails closes the screen about nine seconds after its first failure.
			if (this.getPayCashierRequestCount < GETPAYCASHIER_REQUEST_RETRY_COUNT) {// 如果结算页请求失败，3秒后再重试，最多3次
				// 重试
				mHandler.sendEmptyMessageDelayed(MSG_RETRY_GETPAYCASHIER, 3000);
				this.getPayCashierRequestCount++;
			} else {
				dismissDialog();
				Toast.makeText(this, message.content(), Toast.LENGTH_SHORT).show();
				finish();
			}
		} else if (req == this.payOrderLiteRequest) {
			dismissDialog();

			this.payOrderLiteRequest = null;

			// Flag 1 shows a non-cancellable alert that leads to afterConfirmOrderFail, 2 opens
			// the verify dialog, 3 puts the error into the open dialog, and any other value shows
			// a toast.
			final int flag = message.flag();
			if (flag == 1) {
				new AlertDialog.Builder(this).setTitle(message.title()).setMessage(message.content()).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dlg, int which) {
						afterConfirmOrderFail();
					}
				}).setCancelable(false).show();
			} else if (flag == 2) { // 需要输入验证码
				showPayVertifyDialog(message.content());
			} else if (flag == 3) {
				setPayVerifyError(message.content());
			} else {
				Toast.makeText(this, message.content(), Toast.LENGTH_SHORT).show();
			}

			// A failure event is logged for every failed submit, including the verify-code flags.
			gaLog(false);

		} else if (req == this.getPayCodeRequest) {
			this.getPayCodeRequest = null;
			Toast.makeText(this, message.content(), Toast.LENGTH_SHORT).show();
		}
	}

	// 获取验证码按钮倒计时，结束后显示 '获取验证码'
	private void setRemainPayCodeTimer() {
		// Needs payVerifyDialog to exist; for 45000 ms left the button reads "重新获取(45s)" and stays
		// disabled until the 60 seconds end.
		if (this.remainPayCodeTimer != null) {
			this.remainPayCodeTimer.cancel();
		}

		this.remainPayCodeTimer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				payVerifyDialog.setGetCodeButtonText("重新获取(" + (millisUntilFinished / 1000) + "s)");
				payVerifyDialog.setGetCodeButtonEnable(false);
			}

			@Override
			public void onFinish() {
				payVerifyDialog.setGetCodeButtonText("获取验证码");
				payVerifyDialog.setGetCodeButtonEnable(true);
			}
		};

		this.remainPayCodeTimer.start();
	}

	protected void seckillForward() {
		// Always starts the after-buy intent, then also views a second URI for the UNPAID and
		// DEALINFO outcomes; any other PayFailTo starts only the first intent.
		startActivity(DealBuyResultHelper.instance().getIntentAfterBuy());

		Intent intent = new Intent(Intent.ACTION_VIEW);
		DealBuyResultHelper.PayFailTo payFailTo = DealBuyResultHelper.instance().getPayFailTo();
		if (payFailTo == DealBuyResultHelper.PayFailTo.UNPAID) {
			intent.setData(Uri.parse("dianping://myorder?tab=unpaid"));
			startActivity(intent);
		} else if (payFailTo == DealBuyResultHelper.PayFailTo.DEALINFO) {
			intent.setData(Uri.parse("dianping://tuandeal"));
			intent.putExtra("deal", DealBuyResultHelper.instance().getDPObject());
			startActivity(intent);
		}
	}

	// OnClick
	@Override
	public void onClick(View v) {
		// The pay button asks for confirmation only when NeedConfirm is set and ConfirmContent is
		// non-empty, and the tap event is recorded either way.
		int viewId = v.getId();
		if (viewId == R.id.pay) {
			if (dpPayCashier.getBoolean("NeedConfirm") && !TextUtils.isEmpty(dpPayCashier.getString("ConfirmContent"))) {
				new AlertDialog.Builder(MiniPayOrderActivity.this)//
						.setTitle("提示").setMessage(dpPayCashier.getString("ConfirmContent"))//
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dlg, int which) {
								userConfirmedToPay();
							}
						}).setNegativeButton("取消", null).create().show();
			} else {
				userConfirmedToPay();
			}

			GAHelper.instance().statisticsEvent(v, "tap");
		} else if (viewId == R.id.item_balanceamount) {
			// Toggling the balance recomputes every amount and the button text.
			this.useBalance = !this.useBalance;
			updateView();
		}
	}

	@Override
	public void onItemClick(TableView parent, View view, int position, long id) {
		// The adapter calls updateView itself when the selection really changes.
		paymentToolAdapter.updateCurrentPaymentTool(position);
	}

	private void userConfirmedToPay() {
		// A tool that leads to the bank list leaves through goBanklist, and the submit then
		// happens in onActivityResult once a bank is chosen.
		if (!goBanklist()) {
			requestPayOrderLite(null, false);
		}
	}

	// 进入选择银行界面，如果需要
	protected boolean goBanklist() {
		boolean handled = false;
		DPObject dpCurrentPaymentTool = paymentToolAdapter.getCurrentPaymentTool();
		// Opens the bank list only when something is left to pay and the selected tool has
		// IsRedirectBankList.
		if (needPayAmount > 0 && dpCurrentPaymentTool != null && dpCurrentPaymentTool.getBoolean("IsRedirectBankList")) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dianping://banklist"));
			intent.putExtra("orderid", this.orderId);
			intent.putExtra("productcode", this.productCode);
			intent.putExtra("paymenttool", dpCurrentPaymentTool);

			startActivityForResult(intent, REQUEST_CODE_BANK);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.fade_light_out);

			handled = true;
		}
		return handled;
	}

	protected void showPayVertifyDialog(String content) {
		// Any open dialog is replaced by a new one, and the resend countdown starts at once, so
		// the get-code button is disabled for its first 60 seconds.
		if (payVerifyDialogIsShow()) {
			payVerifyDialog.dismiss();
		}

		payVerifyDialog = new PayVerifyDialog(this);
		payVerifyDialog.setContent(content);
		payVerifyDialog//
				.setGetCodeButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestPayCode();
					}
				}).setOkButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// An empty code is rejected on the device without a request.
						if (TextUtils.isEmpty(payVerifyDialog.getCode())) {
							Toast.makeText(MiniPayOrderActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
							return;
						}

						KeyboardUtils.hideSoftKeyboard(payVerifyDialog.getCodeInputText());

						String code = payVerifyDialog.getCode().toString();
						// Resubmits with the code; onRequestFinish closes the dialog, and
						// onRequestFailed with flag 3 shows the error inside it.
						requestPayOrderLite(code, false);
					}
				}).setCancelButton(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						KeyboardUtils.hideSoftKeyboard(payVerifyDialog.getCodeInputText());
						dismissPayVerifyDialog();
					}
				});

		payVerifyDialog.show();

		setRemainPayCodeTimer();
	}

	protected void setPayVerifyError(String error) {
		// The error is dropped when the dialog is not showing.
		if (payVerifyDialogIsShow()) {
			payVerifyDialog.setError(error);
		}
	}

	protected void dismissPayVerifyDialog() {
		if (payVerifyDialogIsShow()) {
			payVerifyDialog.dismiss();
		}
	}

	protected boolean payVerifyDialogIsShow() {
		return (payVerifyDialog != null && payVerifyDialog.isShowing());
	}

	// 确认支付完成
	protected void afterConfirmOrder() {
		// With no callback URL a success alert opens over this screen; otherwise the URL is viewed
		// with CLEAR_TOP, any payextra bundle from the launch intent goes along, and the screen
		// finishes.
		gaLog(true);

		if (TextUtils.isEmpty(this.callBackUrl)) {
			showPayAlertMsg(R.string.pay_success);
		} else { // 跳转支付成功url
			Bundle payextra = getIntent().getBundleExtra("payextra");

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.callBackUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (payextra != null) {
				intent.putExtra("payextra", payextra);
			}

			startActivity(intent);
			finish();
		}
	}

	protected void afterConfirmOrderFail() {
		gaLog(false);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Bundle payextra = getIntent().getBundleExtra("payextra");
		if (payextra != null) {
			intent.putExtra("payextra", payextra);
		}

		// Falls back to the home URI when no failure URL was given.
		if (TextUtils.isEmpty(this.callBackFailUrl)) {
			intent.setData(Uri.parse("dpmer://home"));
		} else {
			intent.setData(Uri.parse(this.callBackFailUrl));
		}

		startActivity(intent);
		finish();
	}

	private void gaLog(boolean success) {
		// Picks the event name from the outcome; the remaining arguments are fixed.
		GAHelper.instance().contextStatisticsEvent(getApplicationContext(), success ? "success_cashier" : "failed_cashier", "", 0, "");
	}

	protected void handlePayOrderRequestResult(DPObject dpPaymentResult) {

		// Flag 0 completes at once, 1, 7 and 10 go to PayManager, 2 views the home URI with
		// Content as "url" and waits for REQUEST_CODE_WEB, 5 goes to umpay, and any other value
		// does nothing.
		int payType = dpPaymentResult.getInt("Flag");
		String payContent = dpPaymentResult.getString("Content");
		if (payType == 0) {
			afterConfirmOrder();
		} else if (payType == 1) {
			pay(payType, payContent);
		} else if (payType == 2) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://home"));
			intent.putExtra("url", payContent);
			startActivityForResult(intent, REQUEST_CODE_WEB);
		} else if (payType == 5) {
			umpay(payContent);
		} else if (payType == 7) {
			pay(payType, payContent);
		} else if (payType == 10) {
			pay(payType, payContent);
		}
	}

	/**
	 * Content is split on a literal "||": "A||B" gives tradeNo A and cardType B, and fewer than
	 * two parts does nothing; the bank name is added when the adapter holds one, and any exception
	 * while launching shows a toast.
	 */
	protected void umpay(String orderInfo) {
		try {
			if (!TextUtils.isEmpty(orderInfo)) {
				String[] infos = orderInfo.split("\\|\\|");
				if (infos.length >= 2) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://umpay"));
					intent.putExtra("tradeNo", infos[0]);
					intent.putExtra("cardType", infos[1]);

					DPObject dpBankElement = this.paymentToolAdapter.getBankElement();
					if (dpBankElement != null && !TextUtils.isEmpty(dpBankElement.getString("BankName"))) {
						intent.putExtra("bankName", dpBankElement.getString("BankName"));
					}

					startActivityForResult(intent, REQUEST_CODE_UMPAY);
				}
			}
		} catch (Exception e) {
			Toast.makeText(this, "支付失败，请选择其他支付方式", Toast.LENGTH_SHORT).show();
		}
	}

	protected void pay(final int payType, final String payContent) {
		// Only types 1, 7 and 10 reach this method, and the callbacks act on exactly those types;
		// an empty error message is replaced by a default.
		PayManager.instance().pay(payType, payContent, this, new PayManager.IPayResult() {

			@Override
			public void onPaySuccess(int payType, int errorCode, String errorMsg) {
				if (payType == 1) {
					afterConfirmOrder();
				} else if (payType == 7) {
					afterConfirmOrder();
				} else if (payType == 10) {
					afterConfirmOrder();
				}
			}

			@Override
			public void onPayFailed(int payType, int errorCode, String errorMsg) {
				gaLog(false);

				DSLog.i(TAG, "onPayFailed() orderID=" + orderId + ",payType=" + payType + ",payContent=" + payContent + ",errorCode=" + errorCode + ",errorMsg=" + errorMsg);

				if (TextUtils.isEmpty(errorMsg)) {
					errorMsg = "支付失败，请选择其他支付方式";
				}

				if (payType == 1) {
					showAlert(errorMsg);
				} else if (payType == 7) {
					showAlert(errorMsg);
				} else if (payType == 10) {
					showAlert(errorMsg);
				}
			}
		});
	}

	// 支付回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These three codes count as paid only on RESULT_OK, and any other result leaves the
		// screen as it is.
		if (requestCode == REQUEST_CODE_WEB || requestCode == REQUEST_CODE_ALISDK || requestCode == REQUEST_CODE_TENPAY) {
			if (resultCode == RESULT_OK) {
				afterConfirmOrder();
			}
		} else if (requestCode == REQUEST_CODE_UMPAY) {
			if (data == null) {
				Toast.makeText(this, "支付失败，请选择其他支付方式", Toast.LENGTH_SHORT).show();
			} else {
				String umpRetCode = data.getStringExtra("umpResultCode");
				String umpRetMsg = data.getStringExtra("umpResultMessage");
				data.getStringExtra("orderId");

				// "0000" completes the order, "1001" shows no alert, and any other code shows the
				// returned message.
				if ("0000".equalsIgnoreCase(umpRetCode)) {
					afterConfirmOrder();
				} else {
					if (!"1001".equalsIgnoreCase(umpRetCode)) {
						showAlert(umpRetMsg);
					}
				}
			}
		} else if (requestCode == REQUEST_CODE_BANK) {
			// The chosen bank element replaces the adapter's one before the submit, so its
			// PaymentID becomes the paymenttool parameter.
			if (resultCode == RESULT_OK && data != null) { // 银行支付
				DPObject banklistItem = data.getParcelableExtra("bankelement");
				paymentToolAdapter.setBankElement(banklistItem);

				requestPayOrderLite(null, false);
			}
		}
	}

	/**
	 * Holds the tool list plus an optional trailing "more" row, and tracks the selected tool, its
	 * bank element, the amount due used in the discount check and the resulting discount mode; the
	 * activity saves and restores each field.
	 */
	public class PaymentToolAdapter extends BasicAdapter {

		/**
		 * NODISCOUNT means the selected tool has no event discount, CANUSE means the discount is
		 * no larger than the amount due, and CANNOTUSE means it is larger.
		 */
		public static final int DISCOUNT_MODE_NODISCOUNT = 1;
		public static final int DISCOUNT_MODE_CANUSE_DISCOUNT = 2;
		public static final int DISCOUNT_MODE_CANNOTUSE_DISCOUNT = 3;

		ArrayList<DPObject> dpPaymentToolList;
		DPObject dpCurrentPaymentTool;
		boolean currentPaymentToolHasEventDiscount;
		DPObject dpBankElement;

		double needPaymentToolPayAmount;

		/**
		 * True when any tool has DisplayMode 0; while it is true those tools stay hidden except
		 * the selected one, and an extra row is appended.
		 */
		boolean displayMorePaymentTool;

		int currentPaymentToolDiscountMode;

		public PaymentToolAdapter() {
			this.dpPaymentToolList = new ArrayList<DPObject>();
			this.dpCurrentPaymentTool = null;
			this.currentPaymentToolHasEventDiscount = false;
			this.dpBankElement = null;

			this.needPaymentToolPayAmount = 0;
			this.displayMorePaymentTool = false;
			this.currentPaymentToolDiscountMode = DISCOUNT_MODE_NODISCOUNT;
		}

		public PaymentToolAdapter(ArrayList<DPObject> dpPaymentToolList, DPObject dpCurrentPaymentTool, boolean currentPaymentToolHasEventDiscount, DPObject dpBankElement, double needPaymentToolPayAmount, boolean displayMorePaymentTool, int currentPaymentToolDiscountMode) {
			this.dpPaymentToolList = dpPaymentToolList;
			this.dpCurrentPaymentTool = dpCurrentPaymentTool;
			this.currentPaymentToolHasEventDiscount = currentPaymentToolHasEventDiscount;
			this.dpBankElement = dpBankElement;

			this.needPaymentToolPayAmount = needPaymentToolPayAmount;
			this.displayMorePaymentTool = displayMorePaymentTool;
			this.currentPaymentToolDiscountMode = currentPaymentToolDiscountMode;
		}

		public void setPaymentTools(List<DPObject> paymentToolList) {
			// A null list leaves the adapter empty.
			this.dpPaymentToolList.clear();
			if (paymentToolList != null) {
				this.dpPaymentToolList.addAll(paymentToolList);
			}

			// Only the first IsLastUsed tool is chosen, and only when nothing is selected yet; a
			// tool with a BankName also gets a bank element holding its ID and BankName.
			for (DPObject paymentTool : dpPaymentToolList) { // 选择最近一次支付方式
				if (dpCurrentPaymentTool == null && paymentTool.getBoolean("IsLastUsed")) {
					dpCurrentPaymentTool = paymentTool;
					currentPaymentToolHasEventDiscount = paymentTool.getDouble("EventDiscountAmount") > 0;

					if (TextUtils.isEmpty(dpCurrentPaymentTool.getString("BankName"))) {
						dpBankElement = null;
					} else {
						dpBankElement = new DPObject().edit()//
								.putString("PaymentID", dpCurrentPaymentTool.getString("ID"))//
								.putString("BankName", dpCurrentPaymentTool.getString("BankName"))//
								.generate();
					}
				}

				// Once set, the flag stays true for the rest of the loop.
				if (!this.displayMorePaymentTool) {
					this.displayMorePaymentTool = paymentTool.getInt("DisplayMode") == 0;
				}
			}
		}

		public void updateCurrentPaymentTool(int position) {
			Object obj = getItem(position);
			// A tool row becomes the selection only when it is a different object, and the
			// discount flag, bank element and all amounts are recomputed; the extra row instead
			// expands the list.
			if (DSUtils.isDPObjectof(obj, "PaymentTool")) {
				if (this.dpCurrentPaymentTool != obj) {
					dpCurrentPaymentTool = (DPObject) obj;

					currentPaymentToolHasEventDiscount = dpCurrentPaymentTool.getDouble("EventDiscountAmount") > 0;

					if (TextUtils.isEmpty(dpCurrentPaymentTool.getString("BankName"))) {
						dpBankElement = null;
					} else {
						dpBankElement = new DPObject().edit()//
								.putString("PaymentID", dpCurrentPaymentTool.getString("ID"))//
								.putString("BankName", dpCurrentPaymentTool.getString("BankName"))//
								.generate();
					}

					updateView();
				}
			} else {
				displayMorePaymentTool = false;
				notifyDataSetChanged();
			}
		}

		protected String getCurrentPaymentToolID() {
			// The bank element wins, so after a bank is chosen its PaymentID is sent; the result
			// is null when nothing is selected and there is no bank element.
			String currentId = dpCurrentPaymentTool == null ? null : dpCurrentPaymentTool.getString("ID");
			return dpBankElement != null ? dpBankElement.getString("PaymentID") : currentId;
		}

		protected DPObject getCurrentPaymentTool() {
			return dpCurrentPaymentTool;
		}

		public double getPaymentToolEventDiscountAmount() {
			double eventDiscount = 0;
			// The comparison is strict, so with 20 due and a discount of 20 the mode is CANUSE, 20
			// is returned and the button shows 0; this also updates the mode read by getView.
			if (this.currentPaymentToolHasEventDiscount) {
				if (dpCurrentPaymentTool.getDouble("EventDiscountAmount") > this.needPaymentToolPayAmount) {
					this.currentPaymentToolDiscountMode = DISCOUNT_MODE_CANNOTUSE_DISCOUNT;
				} else {
					this.currentPaymentToolDiscountMode = DISCOUNT_MODE_CANUSE_DISCOUNT;
					eventDiscount = this.dpCurrentPaymentTool.getDouble("EventDiscountAmount");
				}
			} else {
				this.currentPaymentToolDiscountMode = DISCOUNT_MODE_NODISCOUNT;
			}

			return eventDiscount;
		}

		public int getPaymentToolEventDiscountMode() {
			return this.currentPaymentToolDiscountMode;
		}

		public DPObject getBankElement() {
			return dpBankElement;
		}

		public void setBankElement(DPObject bankElement) {
			this.dpBankElement = bankElement;
		}

		public void setNeedPayAmount(double needPayAmount) {
			this.needPaymentToolPayAmount = needPayAmount;
		}

		@Override
		public int getCount() {
			// The extra row adds one when the list is collapsed.
			int count = dpPaymentToolList.size();

			if (this.displayMorePaymentTool) {
				count++;
			}

			return count;
		}

		@Override
		public Object getItem(int position) {
			// Positions past the list return the LAST_EXTRA marker, which getView and
			// updateCurrentPaymentTool treat as the "more" row.
			return position < dpPaymentToolList.size() ? dpPaymentToolList.get(position) : BasicAdapter.LAST_EXTRA;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Object object = getItem(position);
			View view;

			if (DSUtils.isDPObjectof(object, "PaymentTool")) {
				DPObject dpObject = (DPObject) object;

				PayChanelItem2 item = new PayChanelItem2(MiniPayOrderActivity.this);
				view = item;
				// Selection is matched by ID string, so a restored tool object still shows as
				// checked after the list is reloaded.
				boolean isChecked = dpCurrentPaymentTool != null && dpCurrentPaymentTool.getString("ID").equals(dpObject.getString("ID"));

				if (isChecked) {
					item.setChecked(true, this.getPaymentToolEventDiscountMode(), this.getPaymentToolEventDiscountAmount());
				} else {
					item.setChecked(false);
				}

				item.setPaymentTool(dpObject);

				item.setBackgroundResource(R.drawable.table_view_item);
				item.setClickable(true);

				// Tools with DisplayMode 0 stay hidden while the list is collapsed, unless they
				// are the selected object.
				if (dpObject.getInt("DisplayMode") == 0 && displayMorePaymentTool && dpCurrentPaymentTool != dpObject) {
					item.setVisibility(View.GONE);
				}
			} else {
				// The extra row is inflated from the display_more_pay layout, and tapping it
				// expands the list through updateCurrentPaymentTool.
				view = LayoutInflater.from(MiniPayOrderActivity.this).inflate(R.layout.display_more_pay, parent, false);
				view.setClickable(true);
			}
			return view;
		}
	}
}
