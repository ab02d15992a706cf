/*
 * Provides the shared base for the JS handlers in this package: a lazily fetched network service,
 * GET and POST helpers that use it, and one progress dialog. Services come from the hosting
 * activity when the context is a MerchantActivity, and from the application otherwise. The four
 * request callbacks are empty, so a subclass can pass itself as the request handle and override
 * only the callbacks it needs. Showing and dismissing the dialog both go through
 * invokeInMainThread before the dialog field is touched.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.content.DialogInterface;

import com.dianping.base.activity.DPActivity;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.DPApplication;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.efte.js.EfteJsHandler;
import com.dianping.utils.DialogUtils;
import com.dianping.utils.MApiRequestUtils;
import com.dianping.widget.BeautifulProgressDialog;

public abstract class BaseEfteJsHandler extends EfteJsHandler implements
		com.dianping.dataservice.FullRequestHandle<MApiRequest, MApiResponse> {
	/**
	 * Cached after the first successful lookup in mapiService(), and null until then.
	 */
	private MApiService mapiService;
	/**
	 * The one dialog this handler keeps a reference to. Each show replaces it, so only the latest
	 * dialog is tracked.
	 */
	private BeautifulProgressDialog progressDialog;
	public BaseEfteJsHandler(Context context) {
		super(context);
	}

	public MApiService mapiService() {
		// A null lookup result is not cached, so the next call looks the service up again.
		if (mapiService == null)
			mapiService = (MApiService) getService("mapi");
		return mapiService;
	}
	public Object getService(String name) {
		// The activity's own service lookup is preferred. Any other kind of context falls back to
		// the application-wide instance.
		return mContext instanceof MerchantActivity ? ((MerchantActivity) mContext)
				.getService(name) : DPApplication.instance().getService(name);
	}
	@Override
	public void onRequestStart(MApiRequest request) {
	}

	@Override
	public void onRequestProgress(MApiRequest request, int count, int total) {
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
	}

	// ////////// use mapi service ///////////////
	public final MApiRequest mapiGet(String url,
			RequestHandler<MApiRequest, MApiResponse> handler,
			CacheType defaultCacheType) {
		return MApiRequestUtils.mapiGet(this, url, handler, defaultCacheType);
	}

	public final MApiRequest mapiPost(String url,
			RequestHandler<MApiRequest, MApiResponse> handler,
			String... forms) {
		return MApiRequestUtils.mapiPost(this, url, handler, forms);
	}
	
	@Override
	public void showProgressDialog() {
		showProgressDialog(null);
	}

	@Override
	public void showProgressDialog(final String message) {
		// The null fallback is applied before the hop, so the callback captures a final, non-null
		// message.
		final String progressMsg = message == null ? "正在处理..." : message;
		invokeInMainThread(new CallbackInMainThread() {

			@Override
			public void call() {
				_showProgressDialog(progressMsg);
			}
		});
	}

	@Override
	public void dismissProgressDialog() {
		invokeInMainThread(new CallbackInMainThread() {

			@Override
			public void call() {
				_dismissProgressDialog();
			}
		});

	}

	private void _showProgressDialog(final String message) {
		// Dismisses a dialog that is still showing before its reference is overwritten, so
		// repeated shows do not leave an untracked dialog on screen.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = DialogUtils.showProgressDialog(mContext, message,
				new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// A cancel by the user is routed to onProgressDialogCancel on the main
						// thread.
						invokeInMainThread(new CallbackInMainThread() {

							@Override
							public void call() {
								onProgressDialogCancel();
							}
						});
					}
				}, true);
		progressDialog.setMessage(message == null ? "正在处理..." : message);
		progressDialog.show();
	}

	/**
	 * Hook that subclasses can override to react when the user cancels the dialog. It does nothing
	 * by default.
	 */
	public void onProgressDialogCancel() {
	}

	private void _dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
