package com.dianping.debug.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.entity.ShopConfig;
import com.dianping.base.widget.CustomImageButton;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.dataservice.RequestListener;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dppos.R;
import com.dianping.merchant.verify.consumereceipt.util.ConsumeReceiptUtil;
import com.dianping.merchant.verify.consumereceipt.util.ReceiptErrorLogger;
import com.dianping.util.PageEventLog;
import com.dianping.utils.AppDownloadRedirector;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.MapiRequestHelper;
import com.dianping.utils.NumericUtils;
import com.dianping.utils.StringUtils3;
import com.dianping.utils.LogUtils3;
import com.dianping.widget.view.GAHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.Result;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class QRScanActivity extends BaseCaptureActivity implements RequestListener<MApiRequestSpec, MApiResponse>{
	private final String TAG = "QRScanActivity";
	
	private ViewfinderView  scanViewfinderView;
	private TextView titleView;
	private CustomImageButton scanBackBtn;
	private TextView scanTipTextView;
	private TextView scanRightTextView;
	/**
	 * Reply of the qrcode-check request, kept so the follow-up receipt query and its failure log
	 * can read userIdStr.
	 */
	private DPObject dpQRReceiptCheckDealInfo;
	/**
	 * Deal id and product type of the single deal found by the check request; getQrReceiptInfo
	 * sends them as dealid and producttype.
	 */
	int dealid;
	int type;
	private ConsumeReceiptUtil consumeReceiptUtil;
    /**
     * Raw decoded text with spaces kept; the serial check and the scan and check requests all send
     * this untrimmed value.
     */
    private String qrcode;
    /**
     * The value "js" marks a web-page callback: no shop selector is shown and the decoded text is
     * handed back through setResult.
     */
    private String fromSrc = "";
    /**
     * Set in init from the hasPay query parameter; it picks which tip text initStatusView shows.
     */
    boolean hasPay=false;
    /**
     * Each of these three fields holds the in-flight request of its kind, or null. The callbacks
     * match the incoming request against them by reference, so a request must be stored here
     * before it is executed.
     */
    private MApiRequestSpec qrScanReq; 
    private MApiRequestSpec qrcodecheckReq;
    private MApiRequestSpec qrcodereceiptReq;

    static {
        b.a("0cd9a9c4b8bd4b8a1c7196504f91d72b");
    }

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        DPApplication.instance().activityOnCreate(this);

        // A shop id of -1 means no shop is selected. Unless hideShop is set, the shop picker opens
        // first with request code 1102, and init waits for its result.
        if(!getIntent().getBooleanExtra("hideShop", false) && MerBaseApplication.instance().shopConfig().shopId() == -1) {
        	startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://selectshop")), 1102);
        } else {
        	init();
        }
	}
	
	@Override
	protected int getViewId() {
		return b.a(R.layout.debug_qrcode);
	}

	@Override
	protected void createCaptureView(View view) {
		scanViewfinderView = (ViewfinderView) view.findViewById(R.id.scan_viewfinder_view);
		scanBackBtn = (CustomImageButton)view.findViewById(R.id.scan_left_title_button);
		scanBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QRScanActivity.this.onBackPressed();
			}
		});
		titleView = (TextView)view.findViewById(R.id.scan_bar_title);
		scanRightTextView = (TextView)view.findViewById(R.id.scan_right_text_title_button);
		// Tapping the right title text logs click events and opens the shop picker with code 1002;
		// onActivityResult refreshes the title when the picker returns OK.
		scanRightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String pageInfoKey = AppUtil.generatePageInfoKey(QRScanActivity.this);
		   		Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "b_tnphbdxg", null, "c_r8fthzja");
				GAHelper.instance().contextStatisticsEvent(QRScanActivity.this, "tuangou_ShopSelector", null, "tap");
				Uri uri = Uri.parse("dpmer://selectshop");
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        startActivityForResult(intent, 1002);
			}
		});
		scanTipTextView = (TextView)view.findViewById(R.id.scan_tv_tip);
		// The tip stays hidden until setTipViewPosition places it below the scan frame.
		scanTipTextView.setVisibility(View.GONE);
	}
	
	@Override
	protected void resetStatusView() {
		scanViewfinderView.setVisibility(View.VISIBLE);
	}

	@Override
	public void drawViewfinder() {
		scanViewfinderView.b();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setTipViewPosition() {
		Rect rect = getCameraManager().e();
		// With no rectangle the tip keeps its hidden state; otherwise its top margin is set 22dp
		// below the rectangle's bottom edge.
		if(rect == null) return;
		
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scanTipTextView.getLayoutParams();
		layoutParams.topMargin = rect.bottom + dp2px(22);
		
		scanTipTextView.setLayoutParams(layoutParams);
		scanTipTextView.setVisibility(View.VISIBLE);
	}
	
	protected boolean isNeedClearScanFrame() {
		return false;
	}

	@Override
	protected void onDestroy() {
		scanViewfinderView.a();
        DPApplication.instance().activityOnDestory(this);
		super.onDestroy();
	}
	
	/**
	 * OnResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
        PageEventLog.logResumed(getMyUrl());
        scanViewfinderView.setCameraManager(getCameraManager());
        DPApplication.instance().activityOnResume(this);
	}
	/**
	 * OnPause
	 */
	@Override
	protected void onPause(){
	 	DPApplication.instance().activityOnPause(this);
	 	super.onPause();
	}
	
    @Override
    public void startActivity(Intent intent){
        // Every launch from this screen first rewrites the intent through dealWithIntent. If no
        // activity handles it, a download page for the intent's scheme opens instead; any other
        // exception is only logged, so a failed launch does not end the scanner.
        dealWithIntent(intent);
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new AppDownloadRedirector().openDownloadPage(intent.getScheme(), this);
        } catch (Exception e) {
            LogUtils3.logError(e.getMessage());
        }
    }

    protected void dealWithIntent(Intent intent){
        IntentUtils.fixIntentScheme(intent);
        com.dianping.app.IntentUtils.handleIntent(intent);
    }

    @Override
    public void startActivityFromFragment(
            @NonNull Fragment fragment,
            Intent intent,
            int requestCode)
    {
        // Same rewrite-and-fallback pattern as startActivity, for launches made from fragments.
        dealWithIntent(intent);
        try {
            super.startActivityFromFragment(fragment, intent, requestCode);
        } catch (ActivityNotFoundException e) {
            new AppDownloadRedirector().openDownloadPage(intent.getScheme(), this);
        } catch (Exception e) {
            LogUtils3.logError(e.getMessage());
        }
    }

    @Override
    public void startActivityForResult(Intent intent,
            int requestCode)
    {
        // The shop-picker launches in onCreate and on the title tap also pass through this
        // override, so they get the same rewrite and fallback.
        dealWithIntent(intent);
        try {
            super.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            new AppDownloadRedirector().openDownloadPage(intent.getScheme(), this);
        } catch (Exception e) {
            LogUtils3.logError(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1102 is the picker started by onCreate: cancelling it finishes the screen, because
        // scanning needs a shop. Code 1002 is the title-bar picker, which only updates the title.
        if(requestCode == 1102) {
			if(resultCode == Activity.RESULT_OK){
				init();
			}else{
				finish();
			}
        } else if(requestCode == 1002 && resultCode == Activity.RESULT_OK) {
			setSelfTitle(getShopName());
		}
    }

    /**
     * The data URI's query parameter wins over the intent extra. An empty or non-numeric query
     * value falls back to the extra: ?schemetest=1 gives 1, while ?schemetest=abc prints the parse
     * error and returns getIntExtra("schemetest", defaultValue).
     */
    public int getIntParam(String key, int defaultValue) {
    	Intent intent = getIntent();	
    	try {
    	    Uri data = intent.getData();
    	    if (data != null) {
    	        String value = data.getQueryParameter(key);
    	        if(!TextUtils.isEmpty(value)) {
    	            return Integer.parseInt(value);
    	        }
    	    }
    	} catch(Exception e) {
    	    e.printStackTrace();
		}
    	return intent.getIntExtra(key, defaultValue);
    }

    /**
     * Unlike getIntParam, a present but empty query value is returned as-is. Only a missing one
     * falls back to getStringExtra, which may return null.
     */
    public String getStringParam(String key) {
    	Intent intent = getIntent();
    	try {
    	    Uri data = intent.getData();
    	    if (data != null) {
    	        String value = data.getQueryParameter(key);
    	        if(value != null) {
    	            return value;
    	        }
    	    }
    	} catch(Exception e) {
    	    e.printStackTrace();
    	}
    	return intent.getStringExtra(key);
    }

    public String getMyUrl() {
        if (getIntent().getDataString() != null)
        	return getIntent().getDataString();
        else
        	return "class://" + getClass().getName();
    }
	
	private String getShopName() {
        if(shopConfig().shopId() != -1) {
        	return shopConfig().shopFullName();
        }
        // Placeholder title shown while no shop is selected.
        return "请选择分店";
    }

	protected void setSelfTitle(CharSequence title) {
       if (titleView!=null) {
            titleView.setText(title);
        }
    }
	private Object getService(String key) {
	      return MerBaseApplication.instance().getService(key);
	  }

	private MApiService mapiService() {
	      return (MApiService) getService("mapi");
	  }
	private ShopConfig shopConfig() {
        return MerBaseApplication.instance().shopConfig();
   }
	
	   /**
	    * mapi接口请求的帮助方法
	    */
	   private MApiRequestSpec mapiPost(String url, RequestListener<MApiRequestSpec, MApiResponse> listener, String... parameter){
		   return MapiRequestHelper.request(url, listener, parameter);
	  }
	   
	   private void initStatusView() {
	       if(scanTipTextView != null){
	           if(hasPay){
	               scanTipTextView.setText(getString(R.string.qr_code_pay_tips));
	           } else {
	               scanTipTextView.setText(getString(R.string.qr_code_tips));
	           }
	       }
	   }
	   /**
	    * Creates consumeReceiptUtil, reads from and hasPay, then sets the tip and the title. With
	    * schemetest=1, the qrcode parameter is fed straight to handleDecodeResult without using
	    * the camera.
	    */
	   private void init() {
		    consumeReceiptUtil = new ConsumeReceiptUtil(this); 
	        fromSrc = getIntent().getStringExtra("from");
	        Uri uri = getIntent().getData();
	        if (uri != null && uri.getQueryParameter("hasPay") != null) {
	        	// Only the exact string "1" counts as paid; any other present value sets hasPay to
	        	// false.
	        	hasPay = uri.getQueryParameter("hasPay").equals("1");
	        }
	        initStatusView();
	        initActionBar();
	        if(getIntParam("schemetest", 0) == 1) {
	        	handleDecodeResult(new Result(getStringParam("qrcode"), null, null, BarcodeFormat.QR_CODE));
	        }
	    }
	   
	   protected void initActionBar() {
	        if (!TextUtils.isEmpty(fromSrc) && fromSrc.equals("js")) { //M版扫码回调，无需展示门店
	        	scanRightTextView.setVisibility(View.GONE);
	            setSelfTitle("扫一扫");
	        } else {
	            // Outside the js callback, a view event is logged and the title shows the current
	            // shop name or the placeholder.
	            String pageInfoKey = AppUtil.generatePageInfoKey(this);
	            Statistics.getChannel("cbg").writeModelView(pageInfoKey, "b_k9x5kj5w", null, "c_r8fthzja");
	        	setSelfTitle(getShopName());
	        }
	   }

	@Override
	protected void handleDecodeResult(Result rawResult) {
		qrcode = rawResult.getText();
		// For the js callback the raw text is returned unchanged and the screen closes before any
		// routing happens.
		if (!TextUtils.isEmpty(fromSrc) && fromSrc.equals("js")) {
			Intent intent = new Intent();
			intent.putExtra("qrcode", qrcode);
			QRScanActivity.this.setResult(Activity.RESULT_OK, intent);
			QRScanActivity.this.finish();
			return;
		}
		// Only the routing decision uses the space-stripped text. For example, "1234 5678" is
		// routed as an 8-digit serial but passed to checkSerial with its space.
		String code = qrcode.replace(" ", "");//去除空格
		if (com.sankuai.xm.ui.util.StringUtils.isUrl(code)) {
			try {
				Uri uri = Uri.parse(code);
				if (uri != null) {
					handleDecodeUri(uri);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (code.length() < 13 && NumericUtils.isDigits(code)) {
			// consumeReceiptUtil is normally created by init; if it is still null here, it is
			// created on the spot and the event is logged.
			if (consumeReceiptUtil==null) {
				consumeReceiptUtil = new ConsumeReceiptUtil(this);
				NovaCodeLog.log(QRScanActivity.class, "consumeReceiptUtil is Null");
			}
			consumeReceiptUtil.checkSerial(qrcode);
		} else {
			qrScan();
		}
		// Reached after every branch except the early js return.
		scanViewfinderView.a();
	}
	
	/**
	 * The whole scanned URL is URL-encoded into the qrurl extra for the parseqrurl screen. Every
	 * Java platform must support UTF-8, so the catch only logs.
	 */
	private void handleDecodeUri(Uri uri) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("dpmer://parseqrurl"));
			String url = uri.toString();
			intent.putExtra("qrurl", URLEncoder.encode(url, "utf-8"));
			startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			LogUtils3.logErrorWithTag(TAG, e.getMessage());
		}
	}
    
	/**
	 * Second server step: asks which deals the code belongs to for the current user type, shop,
	 * customer and edper, starting at index 0. The reply is handled in the qrcodecheckReq branch.
	 */
	private void getQrDealList() {
		qrcodecheckReq = mapiPost("https://apie.merchant.example/mtuangou/app/mqrcodecheckismtcode.mp",this, "usertype",
				MerBaseApplication.instance().accountService().userType() + "",
				"shopid",
				shopConfig().shopId() + "",
				"customerid",
				MerBaseApplication.instance().accountService().customerId() + "",
				"edper",
				MerBaseApplication.instance().accountService().edper(),
				"qrcode", qrcode, 
				"start",
				"0");
		mapiService().exec(qrcodecheckReq, this);
    }
    /**
     * First server step for codes that are neither URLs nor short digit strings; it sends the code
     * with the shop id and full name.
     */
    private void qrScan() {
    	String url = "https://apie.merchant.example/merchant/index/appscancode.mp";
    	qrScanReq = mapiPost(url, this, "serialcode",qrcode,
    			"shopid",
    			shopConfig().shopId()+"",
    			"shopname",
    			shopConfig().shopFullName()+""
				);
		mapiService().exec(qrScanReq, this);
	}
    /**
     * Third step, run only when the check found exactly one deal. It reads userIdStr from the
     * stored check result and uses the dealid and type set just before the call.
     */
    private void getQrReceiptInfo(){
        qrcodereceiptReq = MapiRequestHelper.request("https://apie.merchant.example/mtuangou/app/mnewqrcodequeryreceipt.mp", this,
                "userid",
                dpQRReceiptCheckDealInfo.getString("userIdStr"),
                "dealid",
                String.valueOf(dealid),
                "edper",
                MerBaseApplication.instance().accountService().edper(),
                "producttype",
                String.valueOf(type));
		mapiService().exec(qrcodereceiptReq, this);
    }
    
    /**
     * Used when the check returns more than one deal; the list screen receives the code in its
     * qrcode extra.
     */
    private void goToQRDealList() {
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://qrdeallist"));
    	intent.putExtra("qrcode", qrcode);
		startActivity(intent);
    }
    private void goToQRFailed(String message) {
    	consumeReceiptUtil.showResultDialog(message, false);
    }
    /**
     * 弹窗提示，确认后跳转验券页面并关闭当前页
     */
    private void showMeituanInfo(String msg) {
    	// Confirming opens the tuanverify screen and closes the scanner; the cancel button has no
    	// listener, so it only dismisses the dialog.
    	DialogUtils.createDialog(this, msg, "提示",
    			"确定", "取消", false,
    			new DialogInterface.OnClickListener() {
    				
    				@Override
    				public void onClick(DialogInterface dialog,
    						int which) {
    					dialog.dismiss();
    					Intent intentMeituanVerify = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://tuanverify"));
    			    	startActivity(intentMeituanVerify);
    			    	QRScanActivity.this.finish();
    				}
    			},null).show();
    }

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
	    // The message is read before the branches. A request that matches none of the three fields
	    // still reaches the failure dialog. Each known request is cleared and logged with the
	    // parameters it was sent with.
	    String msg = response.getMsg().content();
		if(request==qrScanReq){
		    qrScanReq = null;
	    	ReceiptErrorLogger.logError(request.getUrl(), "serialcode" + qrcode+ " shopid:" + shopConfig().shopId() + "shopname" + shopConfig().shopFullName(), msg);
		}else if(request==qrcodecheckReq){
		    qrcodecheckReq = null;
		    ReceiptErrorLogger.logError(request.getUrl(), "usertype:" + MerBaseApplication.instance().accountService().userType() + " shopid:" + shopConfig().shopId() + " customerid:" + MerBaseApplication.instance().accountService().customerId() + " edper:" + MerBaseApplication.instance().accountService().edper() + " qrcode:" + qrcode + " start:0", msg);
		}else if(request == qrcodereceiptReq){
            qrcodereceiptReq = null;
		    ReceiptErrorLogger.logError(request.getUrl(), "userid:" + dpQRReceiptCheckDealInfo.getString("userIdStr") + " dealid:" + dealid + " producttype:" + type, msg);
		}
		goToQRFailed(msg);
	}

	
	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        if(request == qrScanReq) {
			qrScanReq = null;
    	    DPObject qrscanresult = (DPObject)response.getResult();
			String jumpUrl = qrscanresult.getString("jumpUrl");
			int type = qrscanresult.getInt("Type");
			String msg = qrscanresult.getString("msg");
			String iconUrl = qrscanresult.getString("IconUrl");
			// Type 0 with a jumpUrl opens that URL. Type 1 with a msg shows a dialog with the
			// icon. Any other case, such as type 0 with an empty jumpUrl, falls through to the
			// deal check. This local type shadows the field; the field is set only in the check
			// branch.
			if (type == 0 && !TextUtils.isEmpty(jumpUrl)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)));
			} else if (type == 1 && !TextUtils.isEmpty(msg)) {
				consumeReceiptUtil.showQrDialog(msg, iconUrl);
			} else {
				getQrDealList();
			}
		} else if(request == qrcodecheckReq) {
			qrcodecheckReq = null;
			dpQRReceiptCheckDealInfo = (DPObject)response.getResult();
			boolean isMtExist = dpQRReceiptCheckDealInfo.getBoolean("IsMtExist");
			DPObject dealList = dpQRReceiptCheckDealInfo.getObject("DealList");
			// A missing or empty List ends the chain. IsMtExist then chooses between the prompt
			// leading to the verify screen and the failure dialog with the fixed text.
			if (dealList == null || StringUtils3.isEmpty(dealList.getArray("List"))) {
				if (isMtExist) {
					showMeituanInfo(dpQRReceiptCheckDealInfo.getString("Message"));
				} else {
					ReceiptErrorLogger.logError(request.getUrl(), "usertype:" + MerBaseApplication.instance().accountService().userType() + " shopid:" + shopConfig().shopId() + " customerid:" + MerBaseApplication.instance().accountService().customerId() + " edper:" + MerBaseApplication.instance().accountService().edper() + " qrcode:" + qrcode + " start:0", "isMtExist: false");
					goToQRFailed("无可验团购券");
				}
			} else {
				// With exactly one deal, dealid and type come from its SimpleDealInfo and the
				// receipt query follows; with two or more, the list screen opens.
				if (dealList.getArray("List").length == 1) {
					//只有一个订单的情况
					DPObject dpDeallist = dealList.getArray("List")[0];
					DPObject dealinfo = dpDeallist.getObject("SimpleDealInfo");
					dealid = dealinfo.getInt("DealId");
				    type = dealinfo.getInt("ProductType");
					getQrReceiptInfo();
				} else {
					goToQRDealList();
				}
			}
		} else if(request == qrcodereceiptReq) {
			qrcodereceiptReq = null;
			DPObject dpverifyinfo = (DPObject)response.getResult();
		    // Final step: the whole receipt object, its SerialNo and NoticeMsg, plus verifytype 0,
		    // go to the quickverifyreceipt screen, and the scanner stays open.
		    Intent intentQrReceipt = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://quickverifyreceipt"));
			intentQrReceipt.putExtra("dealreceiptinfo", dpverifyinfo);
		    intentQrReceipt.putExtra("serialno", dpverifyinfo.getString("SerialNo"));
		    intentQrReceipt.putExtra("verifytype", 0);
		    intentQrReceipt.putExtra("noticeMsg",dpverifyinfo.getString("NoticeMsg"));
		    startActivity(intentQrReceipt);
		}
	}
	@Override
	public void onRequestStart(MApiRequestSpec request) {
	}
	@Override
	public void onRequestProgress(MApiRequestSpec request, int progressIndex,
			int barIndex) {
	}

}
