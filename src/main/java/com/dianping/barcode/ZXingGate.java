/*
 * Launches a barcode scan screen through an implicit VIEW intent once the camera permission is
 * held. A Builder collects the options and build() copies them into a gate. startScanCode then
 * either redirects at once or requests CAMERA and redirects from the callback. The options reach
 * the scan screen as intent extras, and its result returns to the caller's Activity under
 * requestCode.
 */
package com.dianping.barcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dianping.codelog.NovaCodeLog;
import com.dianping.dppos.R;
import com.dianping.util.PermissionCheckHelper;
import com.meituan.android.paladin.b;

public class ZXingGate {
	private Context mContext;
	private int requestCode = 1;
	private boolean isNeedResult = false;
	private boolean isIncludeOneDCode = false;
	private String unionId = "";
	private String scanSchema = "";
	private String business = "";
	private String token = "";
	@Deprecated
	private boolean enableQrcodeSampleUpload = false;

	static {
		b.a("3407aefecdf456244ad456687b678683");
	}
	private ZXingGate(Builder builder) {
		this.mContext = builder.mContext;
		this.requestCode = builder.requestCode;
		this.isNeedResult = builder.isNeedResult;
		this.isIncludeOneDCode = builder.isIncludeOneDCode;
		this.unionId = builder.unionId;
		this.scanSchema = builder.scanSchema;
		this.business = builder.business;
		this.token = builder.token;
		// The Builder defaults this to true, so a gate built without calling
		// enableQrcodeSampleUpload sends true despite the false initializer above.
		this.enableQrcodeSampleUpload = builder.enableQrcodeSampleUpload;
	}

	public void startScanCode() {
		if (PermissionCheckHelper.instance().isPermissionGranted(mContext,
				Manifest.permission.CAMERA)) {
			NovaCodeLog.i(ZXingGate.class, "Permission Granted, redirect To ScanActivity");
			redirectToScanActivity();
		} else {
			// 111 is the request code checked again in the callback below; the rationale text
			// comes from R.string.rationale_camera.
			PermissionCheckHelper.instance().requestPermissions(mContext,
					111,
					new String[] { Manifest.permission.CAMERA },
					new String[] {
							mContext.getResources().getString(
									R.string.rationale_camera)
					},
					new PermissionCheckHelper.PermissionCallbackListener() {
						@Override
						public void onPermissionCheckCallback(int requestCode,
								String[] permissions, int[] grantResults) {
							// grantResults[0] == 0 means PackageManager.PERMISSION_GRANTED. A
							// denial or an empty result does nothing here, so no scan starts and
							// startScanCode's caller gets no signal.
							if (requestCode == 111 && grantResults.length > 0
									&& grantResults[0] == 0) {
								NovaCodeLog.i(ZXingGate.class,
										"Permission Check Callback, redirect To ScanActivity");
								redirectToScanActivity();
							}
						}
					});
		}
	}

	/**
	 * mContext must be an Activity, since the scan result is routed back through
	 * startActivityForResult under this.requestCode.
	 */
	@SuppressWarnings("deprecation")
	private void redirectToScanActivity() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getScanSchema(mContext)));
		intent.putExtra("isNeedResult", this.isNeedResult);
		intent.putExtra("isOneDCodeScan", this.isIncludeOneDCode);
		intent.putExtra("unionid", this.unionId);
		intent.putExtra("token", this.token);
		intent.putExtra("business", this.business);
		intent.putExtra("enableQrcodeSampleUpload", this.enableQrcodeSampleUpload);
		((Activity) mContext).startActivityForResult(intent, this.requestCode);
	}

	private String getScanSchema(Context context) {
		// A non-empty schema from the builder wins, and a null one falls through like an empty
		// one. Otherwise the package "com.dianping.v1" gets barcodescan and every other package
		// gets barcodescanview.
		if (!TextUtils.isEmpty(this.scanSchema)) return this.scanSchema;
		if (context.getPackageName().equals("com.dianping.v1")) {
			return "dianping://barcodescan";
		} else {
			return "dianping://barcodescanview";
		}
	}

	/**
	 * Each setter returns the builder for chaining; options never set keep the defaults below, for
	 * example requestCode 1.
	 */
	public static class Builder {
		Context mContext;
		int requestCode = 1;
		boolean isNeedResult = false;
		boolean isIncludeOneDCode = false;
		String unionId = "";
		String scanSchema = "";
		String business = "";
		String token = "";
		boolean enableQrcodeSampleUpload = true;

		public Builder(Context context) {
			this.mContext = context;
		}

		public Builder requestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}

		public Builder isNeedResult(boolean isNeedResult) {
			this.isNeedResult = isNeedResult;
			return this;
		}

		public Builder isIncludeOneDCode(boolean isIncludeOneDCode) {
			this.isIncludeOneDCode = isIncludeOneDCode;
			return this;
		}

		public Builder unionId(String unionId) {
			this.unionId = unionId;
			return this;
		}

		public Builder token(String token) {
			this.token = token;
			return this;
		}

		public Builder enableQrcodeSampleUpload(boolean enableQrcodeSampleUpload) {
			this.enableQrcodeSampleUpload = enableQrcodeSampleUpload;
			return this;
		}

		public Builder scanSchema(String scanSchema) {
			this.scanSchema = scanSchema;
			return this;
		}

		public Builder business(String business) {
			this.business = business;
			return this;
		}

		public ZXingGate build() {
			return new ZXingGate(this);
		}
	}

}
