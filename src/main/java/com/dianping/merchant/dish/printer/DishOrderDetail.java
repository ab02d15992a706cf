/*
 * Fetches a dish order's detail by id and sends it to the printer pool, reporting each stage to an
 * optional listener. requestThenPrintOrderForOrderId cancels any request in flight and sends a GET
 * carrying the account's edper and the order id. When it finishes, requestHandler wraps the
 * DPObject result and prints it if the print environment is ready, or reports a print failure if
 * not. printOrderDetailInJSONFormat skips the network and prints a JSONObject directly. Both paths
 * end in printOrderDetail, which submits a DishOrderPrinterTask under DISH_PRINT, and
 * printCallback forwards the print outcome to the listener.
 */
package com.dianping.merchant.dish.printer;

import android.net.Uri;
import android.text.TextUtils;

import com.dianping.app.DPApplication;
import com.dianping.archive.DPObject;
import com.dianping.dataservice.FullRequestHandle;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.serviceimpl.account.DefaultAccountService;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.utils.PrinterUtils;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class DishOrderDetail {
	private static final String DOMAIN_HOBBIT = "https://merchant.example/mhobbit/";
	/**
	 * Action string submitted with each print task to the pool.
	 */
	private static final String DISH_PRINT = "com.dianping.dpmerchant.action.push.DISHPRINT";
	/**
	 * May be null; each callback helper checks before calling it.
	 */
	private DishOrderDetailPrintListener printListener;
	/**
	 * Non-null only while a request is pending; cleared on finish, failure or cancel.
	 */
	private MApiRequest mapiRequest;

	static {
		b.a("5502301793b2c538e1415ddb6def414c");
	}

	public DishOrderDetail() {

	}

	public void setOrderDetailPrintListener(DishOrderDetailPrintListener printListener) {
		this.printListener = printListener;
	}

	/**
	 * 根据订单id请求detail并打印
	 */
	public void requestThenPrintOrderForOrderId(String orderId) {
		// A null or empty id sends nothing and fires no callbacks.
		if (TextUtils.isEmpty(orderId)) return;

		requestOrderDetailById(orderId);
	}

	/**
	 * 手动取消本类当前发送的请求
	 */
	public void cancelOrderRequest() {
		if (mapiRequest != null) {
			DPApplication.instance().mapiService().abort(mapiRequest, requestHandler, true);
			// Clearing the field makes a second cancel do nothing.
			mapiRequest = null;
		}
	}

	/**
	 * 按JSON格式打印订单
	 */
	public void printOrderDetailInJSONFormat(JSONObject order) {
		// A null order fires no callbacks.
		if (order == null) return;

		DishOrderFormatObject orderFormatObject = new DishOrderJSONFormatObject(order);
		printOrderDetail(orderFormatObject);
	}


	private void requestOrderDetailById(String orderId) {
		// Cancelling first keeps at most one request open, so asking for a new id replaces a
		// pending one.
		cancelOrderRequest();

		MApiService service = DPApplication.instance().mapiService();
		DefaultAccountService accountService = DPApplication.instance().accountService();

		Uri.Builder builder = Uri.parse(DOMAIN_HOBBIT + "queryprintorderdetail.hbt").buildUpon();
		builder.appendQueryParameter("edper", accountService.edper());
		// For order id 123 the query carries viewid=123 next to the account's edper.
		builder.appendQueryParameter("viewid", orderId);

		// Caching is disabled so each print uses freshly fetched detail.
		mapiRequest = MApiRequestUtils.mapiGet(builder.toString(), requestHandler, CacheType.DISABLED);
		service.exec(mapiRequest, requestHandler);
	}

	/**
	 * Created when the object is constructed, so it already exists by the time any public method
	 * sends or aborts a request.
	 */
	private final FullRequestHandle<MApiRequest, MApiResponse> requestHandler = new FullRequestHandle<MApiRequest, MApiResponse>() {
		@Override
		public void onRequestStart(MApiRequest request) {
			callbackWhenRequestStart();
		}

		@Override
		public void onRequestProgress(MApiRequest request, int total, int soFar) {
			// do nothing
		}

		@Override
		public void onRequestFinish(MApiRequest request, MApiResponse response) {
			// Cleared before the listener runs, so a new request started from a callback does not
			// abort this finished one.
			mapiRequest = null;
			// Request finish is reported before the print start or failure, so the listener sees
			// the request stages first.
			callbackWhenRequestFinish();
			if (PrinterUtils.ifPrintEnvReady()) {
				DPObject result = (DPObject) response.result();

				DishOrderFormatObject orderFormatObject = new DishOrderDPFormatObject(result);
				printOrderDetail(orderFormatObject);
			}
			else {
				// Here print failure is reported without a preceding print start.
				callbackWhenPrintFailed("打印失败");
			}
		}

		@Override
		public void onRequestFailed(MApiRequest request, MApiResponse response) {
			mapiRequest = null;
			callbackWhenRequestFailed();
		}
	};

	/**
	 * 提交打印任务
	 */
	private void printOrderDetail(DishOrderFormatObject orderFormatObject) {

		// Start is reported before submission; the outcome arrives later through printCallback.
		callbackWhenPrintStart();

		DPPosPrinterTaskPool.submitPrintTask(new DishOrderPrinterTask(orderFormatObject,
						printCallback), DISH_PRINT);
	}

	/**
	 * Passed to each DishOrderPrinterTask and turns its success or failure into listener calls.
	 */
	private final DPPosPrintCallback printCallback = new DPPosPrintCallback() {
		@Override
		public void onPrintSuccess(String info) {
			callbackWhenPrintFinish(info);
		}

		@Override
		public void onPrintFailed(String info) {
			callbackWhenPrintFailed(info);
		}
	};

	private void callbackWhenRequestStart() {
		if (this.printListener != null) {
			printListener.onOrderDetailRequestStart();
		}
	}

	private void callbackWhenRequestFinish() {
		if (this.printListener != null) {
			printListener.onOrderDetailRequestFinish();
		}
	}

	private void callbackWhenRequestFailed() {
		if (this.printListener != null) {
			printListener.onOrderDetailRequestFailed();
		}
	}


	private void callbackWhenPrintStart() {
		if (this.printListener != null) {
			printListener.onOrderDetailPrintStart();
		}
	}

	private void callbackWhenPrintFinish(String info) {
		if (this.printListener != null) {
			printListener.onOrderDetailPrintFinish(info);
		}
	}

	private void callbackWhenPrintFailed(String info) {
		if (this.printListener != null) {
			printListener.onOrderDetailPrintFailed(info);
		}
	}

	/**
	 * 订单打印监听
	 * 包括订单打印请求开始,完成或失败;
	 * 打印开始,完成或失败
	 */
	public interface DishOrderDetailPrintListener {
		/**
		 * onOrderDetailRequestFinish fires even when printing then fails because the print
		 * environment is not ready.
		 */
		void onOrderDetailRequestStart();
		void onOrderDetailRequestFinish();
		void onOrderDetailRequestFailed();

		void onOrderDetailPrintStart();
		void onOrderDetailPrintFinish(String msg);
		void onOrderDetailPrintFailed(String msg);
	}
}
