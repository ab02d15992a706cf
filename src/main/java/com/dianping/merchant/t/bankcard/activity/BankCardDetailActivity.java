/*
 * Shows the details of one bank card. On creation it binds the detail rows, reads a card id and an
 * optional shop id from the launch URI's query, and posts one detail request. Both response
 * callbacks act only on the request held in req. Success removes any error overlay and fills the
 * rows through updateUI. Failure shows the server message and adds a tappable overlay that
 * reissues the same request. updateUI masks the card number, styles the verification status and
 * adds one icon for each recognised business-type code.
 */
package com.dianping.merchant.t.bankcard.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.android_jla_bankcard_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.widget.BasicSingleItem;

import java.util.ArrayList;
import java.util.List;

public class BankCardDetailActivity extends MerchantActivity {

	BasicSingleItem item_account_type;
	BasicSingleItem item_bank_branch_name;
	BasicSingleItem item_bank_name;
	BasicSingleItem item_card_num;
	BasicSingleItem item_city;
	BasicSingleItem item_province;
	BasicSingleItem item_user_name;
	
	LinearLayout vg_icon_container;
	LinearLayout vg_bankcard_status;
	MApiRequest req;
	/**
	 * Tag used to find the error overlay under root_view, so showNetErrorView adds at most one and
	 * dismissNetErrorView can locate it for removal.
	 */
	private String NET_ERROR_VIEW_TAG = "net_error_view_tag";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows are bound before the request is sent so the fields are set by the time a response
        // reaches updateUI.
        initView();
        getBankCardDetail();
    }

	private void initView() {
		vg_icon_container = (LinearLayout) findViewById(R.id.vg_icon_container);
		vg_bankcard_status = (LinearLayout) findViewById(R.id.vg_bankcard_status);
		item_bank_name = (BasicSingleItem) findViewById(R.id.item_bank_name);
		item_card_num  = (BasicSingleItem) findViewById(R.id.item_card_num );
		item_city = (BasicSingleItem) findViewById(R.id.item_city);
		item_user_name = (BasicSingleItem) findViewById(R.id.item_user_name);
		item_bank_branch_name = (BasicSingleItem) findViewById(R.id.item_bank_branch_name);
		item_province = (BasicSingleItem) findViewById(R.id.item_province);
		item_account_type = (BasicSingleItem) findViewById(R.id.item_account_type);
	}
    
    @Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_bank_card_detail);
	}

	private void getBankCardDetail() {
		// The launch intent must carry a data URI; its bankcardid query value is posted as the
		// cardid parameter.
		String bank_card_id = getIntent().getData()
				.getQueryParameter("bankcardid");
		String shopid = getIntent().getData().getQueryParameter("shopid");
		// shopid is forwarded only when present; an absent or empty value sends the request with
		// just the account credential and card id.
		if (TextUtils.isEmpty(shopid)) {
			req = mapiPost(
					"https://api.merchant.example/tuangou/app/getbankcarddetail.mp",
					this, "edper", accountService().edper(), "cardid",
					bank_card_id);
		} else {
			req = mapiPost(
					"https://api.merchant.example/tuangou/app/getbankcarddetail.mp",
					this, "edper", accountService().edper(), "cardid",
					bank_card_id, "shopid", shopid);
		}
		
		// req keeps the handle that both callbacks compare against, and the progress dialog stays
		// up until one of them dismisses it.
		mapiService().exec(req, this);
		showProgressDialog("正在获取详情...");
	}

	@Override
	public void onRequestFailed(MApiRequest mApiRequest, MApiResponse mApiResponse) {
		// The identity check ignores callbacks for any other request, and clearing req turns a
		// repeated callback for the same request into a no-op.
		if (mApiRequest == req) {
			dismissDialog();
			req = null;
			showShortToast(mApiResponse.message().content());
			showNetErrorView();
		}
	}

	@Override
	public void onRequestFinish(MApiRequest mApiRequest, MApiResponse mApiResponse) {
		if (mApiRequest == req) {
			dismissDialog();
			// A success after a retry removes the overlay left by the earlier failure.
			dismissNetErrorView();
			req = null;
			DPObject result = (DPObject) mApiResponse.result();
			updateUI(result);
		}
	}
	
	private void showNetErrorView(){
		ViewGroup root_view = (ViewGroup) findViewById(R.id.root_view);
		// The tag lookup keeps repeated failures from stacking overlays on top of each other.
		if(root_view.findViewWithTag(NET_ERROR_VIEW_TAG) == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.net_error_view, null);
			view.setTag(NET_ERROR_VIEW_TAG);
			root_view.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap reruns the whole request, which replaces req and shows the dialog
					// again; the overlay stays until a success removes it.
					getBankCardDetail();
				}
			});
		}
		
	}
	
	private void dismissNetErrorView() {
		ViewGroup root_view = (ViewGroup) findViewById(R.id.root_view);
		View view = root_view.findViewWithTag(NET_ERROR_VIEW_TAG);
		if (view != null) {
			root_view.removeView(view);
		}
	}

	private void updateUI(DPObject result) {
		
		item_account_type.setSubTitle(result.getString("AccountTypeContent"));
		item_bank_branch_name.setSubTitle(result.getString("BankBranchName"));
		item_bank_name.setSubTitle(result.getString("BankName"));
		item_city.setSubTitle(result.getString("City"));
		item_province.setSubTitle(result.getString("Province"));
		item_user_name.setSubTitle(result.getString("AccountName"));
		// Only the first and last four digits are shown, for example "6222020200112233" becomes
		// "6222 **** **** 2233"; the number must be at least four characters long.
		String bank_card_num = result.getString("BankCardNum");
		String head = bank_card_num.substring(0, 4);
		String tail = bank_card_num.substring(bank_card_num.length()-4, bank_card_num.length());
		item_card_num.setSubTitle(head+" **** **** "+tail);
		// An empty or missing status hides the whole status block, and the description is then
		// never read.
		if (TextUtils.isEmpty(result.getString("VerifyStatus"))) {
			vg_bankcard_status.setVisibility(View.GONE);
		} else {
			ImageView iv_verify_status = (ImageView) findViewById(R.id.iv_verify_status);
			TextView tv_verify_status = (TextView) findViewById(R.id.tv_verify_status);
			// Each known status string picks an icon and a text colour, and the fail icon serves
			// two of them; any other non-empty status hides only the icon and still shows its
			// text.
			if (result.getString("VerifyStatus").equals("银行退票")) {
				iv_verify_status.setImageResource(R.drawable.icon_check_fail);
				tv_verify_status.setTextColor(getResources().getColor(R.color.text_color_checked_fail));
			} else if (result.getString("VerifyStatus").equals("审核通过")) {
				iv_verify_status.setImageResource(R.drawable.icon_check_success);
				tv_verify_status.setTextColor(getResources().getColor(R.color.text_color_checked_success));
			} else if (result.getString("VerifyStatus").equals("未通过")) {
				iv_verify_status.setImageResource(R.drawable.icon_check_fail);
				tv_verify_status.setTextColor(getResources().getColor(R.color.text_color_checked_fail));
			} else if (result.getString("VerifyStatus").equals("审核中")) {
				iv_verify_status.setImageResource(R.drawable.icon_checking);
				tv_verify_status.setTextColor(getResources().getColor(R.color.text_color_checking));
			} else {
				iv_verify_status.setVisibility(View.GONE);
			}
			
			tv_verify_status.setText(result.getString("VerifyStatus"));
			if (! TextUtils.isEmpty(result.getString("VerifyDes"))) {
				TextView tv_verify_des = (TextView) findViewById(R.id.tv_verify_des);
				((TextView) findViewById(R.id.tv_verify_des)).setText(result.getString("VerifyDes"));
				// The description's left margin is set to the status text's left edge so the two
				// line up. getLeft reports the position from the last layout pass.
				if (tv_verify_des.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) tv_verify_des.getLayoutParams();
					marginParams.leftMargin = tv_verify_status.getLeft();
					tv_verify_des.setLayoutParams(marginParams);
				}
			} else {
				findViewById(R.id.tv_verify_des).setVisibility(View.GONE);
			}
		}
		// The codes are copied into a list so that contains can test each one. Icons follow the
		// fixed order of the checks below, not their order in the array.
		int [] bizType = result.getIntArray("BizType");
		if (bizType != null && bizType.length > 0) {
			List<Integer> bizTypes = new ArrayList<Integer>();
			for(int i=0; i< bizType.length;i++){
				bizTypes.add(bizType[i]);
			}
			
			ImageView iv ;
			// A 22dp square, bottom-aligned, with a 5dp left margin, converted with the screen
			// density; at density 2.0 that gives 44px and 10px. This single params object is
			// shared by the first four icons.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,0);
			params.width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					22, getResources().getDisplayMetrics());
			params.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					22, getResources().getDisplayMetrics());
			params.gravity = Gravity.BOTTOM;
			params.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					5, getResources().getDisplayMetrics());
					
			if (bizTypes.contains(1)) {
				iv = new ImageView(this);
				iv.setLayoutParams(params);
				// The full-colour drawable is used only when the status equals the string that
				// selects the success icon above; any other status, including none, gets the
				// alternate drawable.
				if ("审核通过".equals(result.getString("VerifyStatus"))) {
					iv.setImageResource(R.drawable.tuan);
				} else {
					iv.setImageResource(R.drawable.tuan_hui);
				}
				vg_icon_container.addView(iv);
			}
			if (bizTypes.contains(5)) {
				iv = new ImageView(this);
				iv.setLayoutParams(params);
				if ("审核通过".equals(result.getString("VerifyStatus"))) {
					iv.setImageResource(R.drawable.ding);
				} else {
					iv.setImageResource(R.drawable.ding_hui);
				}
				vg_icon_container.addView(iv);
			}
			if (bizTypes.contains(9)) {
				iv = new ImageView(this);
				iv.setLayoutParams(params);
				if ("审核通过".equals(result.getString("VerifyStatus"))) {
					iv.setImageResource(R.drawable.zuo);
				} else {
					iv.setImageResource(R.drawable.zuo_hui);
				}
				vg_icon_container.addView(iv);
			}
			if (bizTypes.contains(10)) {
				iv = new ImageView(this);
				iv.setLayoutParams(params);
				if ("审核通过".equals(result.getString("VerifyStatus"))) {
					iv.setImageResource(R.drawable.dian);
				} else {
					iv.setImageResource(R.drawable.dianhui);
				}
				vg_icon_container.addView(iv);
			}
			// Code 7 gets its own params: the same gravity and margin but a 29.333334dp square,
			// which at density 3.0 rounds down to 88px.
			if (bizTypes.contains(7)) {
				iv = new ImageView(this);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,0);
				params1.gravity = Gravity.BOTTOM;
				params1.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						5, getResources().getDisplayMetrics()); 
				params1.width =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						29.333334f, getResources().getDisplayMetrics());
				params1.height =(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						29.333334f, getResources().getDisplayMetrics());
				iv.setLayoutParams(params1);
				
				if ("审核通过".equals(result.getString("VerifyStatus"))) {
					iv.setImageResource(R.drawable.hui);
				} else {
					iv.setImageResource(R.drawable.hui_hui);
				}
				vg_icon_container.addView(iv);
			}
		}
	}
   
}
