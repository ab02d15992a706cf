/*
 * Shows a captured photo full screen and lets the user retake it, back out, or confirm it. In
 * preview mode, confirming sends a local media-change broadcast and returns RESULT_OK. In ID card
 * and hand-held modes, each path is compressed and uploaded, and the returned URLs fill results
 * slot by slot. When every slot is filled, ID card mode sends the first URL for OCR and checks it
 * against the user data in the shared OCRRecord, while hand-held mode goes straight to
 * three-element verification. Failures and the back key open DialogActivity with request codes
 * that onActivityResult resolves, so the screen usually leaves only after a dialog answer.
 */
package com.meituan.fd.xiaodai.ocr.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.meituan.fd.xiaodai.base.ApiCallback;
import com.meituan.fd.xiaodai.base.ApiClient;
import com.meituan.fd.xiaodai.base.model.NetResponse;
import com.meituan.fd.xiaodai.base.ui.BaseActivity;
import com.meituan.fd.xiaodai.base.ui.DialogActivity;
import com.meituan.fd.xiaodai.base.utils.ErrorLogger;
import com.meituan.fd.xiaodai.base.utils.ToastUtils;
import com.meituan.fd.xiaodai.ocr.OcrRecordManager;
import com.meituan.fd.xiaodai.ocr.compress.CompressCallback;
import com.meituan.fd.xiaodai.ocr.compress.ImageCompressor;
import com.meituan.fd.xiaodai.ocr.model.IdCardOcrDataBean;
import com.meituan.fd.xiaodai.ocr.model.IdCardTwoElementBean;
import com.meituan.fd.xiaodai.ocr.model.OCRRecord;
import com.meituan.fd.xiaodai.ocr.model.UploadDataBean;
import com.meituan.fd.xiaodai.ocr.utils.ImageLoader2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CapturePreviewActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values for the "type" extra. PREVIEW_TYPE only confirms the photo; the other two upload the
	 * photos and run verification.
	 */
	public final static int PREVIEW_TYPE = 0;
	public final static int IDCARD_TYPE = 1;
	public final static int HAND_CARD_TYPE = 2;

	/**
	 * Request codes given to DialogActivity and matched in onActivityResult to decide where to go
	 * next.
	 */
	public static final int UPLOAD_FAIL_REQ = 10;// 照片上传失败后的dialog请求码
	public static final int DISTINGUISH_FAIL_REQ = 11;// 识别失败后的dialog请求码
	public static final int INFORMATION_INCONSISTENCY_REQ = 12;// 信息不一致后的dialog请求码
	public static final int BACK_REQ = 13;// back的dialog请求码

	private ImageView img_back;
	private TextView txt_retry, txt_confirm;
	private ImageView img;

	/**
	 * Read from the intent in onCreate and defaults to PREVIEW_TYPE; it picks the confirm label,
	 * the confirm action and the follow-up after uploads.
	 */
	private int type = PREVIEW_TYPE;
	/**
	 * Local files to upload; the URL for paths[i] is stored in results[i].
	 */
	private String[] paths;
	/**
	 * The image shown on screen; the retry button deletes this file.
	 */
	private String showPath;

	/**
	 * Upload URLs indexed like paths; a slot stays empty until its upload succeeds. Its length is
	 * set to paths.length in onCreate, or stays 3 when paths is null or empty.
	 */
	private String[] results = new String[3];

	static {
		b.a("aab4fc0742553315c8c683a77fd2c381");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These extras are the ones written by startActivityForResult at the end of this class.
		type = getIntent().getIntExtra("type", PREVIEW_TYPE);
		paths = getIntent().getStringArrayExtra("paths");
		showPath = getIntent().getStringExtra("showPath");

		// Without an image to show there is nothing to preview, so the activity closes before any
		// view is looked up.
		if (TextUtils.isEmpty(showPath)) {
			finish();
			return;
		}

		if (paths != null && paths.length != 0) {
			results = new String[paths.length];
		}

		img_back = (ImageView) findViewById(R.id.img_back);
		txt_retry = (TextView) findViewById(R.id.txt_retry);
		txt_confirm = (TextView) findViewById(R.id.txt_confirm);
		img = (ImageView) findViewById(R.id.img);

		img_back.setOnClickListener(this);
		txt_retry.setOnClickListener(this);
		txt_confirm.setOnClickListener(this);

		if (type == PREVIEW_TYPE) {
			txt_confirm.setText("确认");
		} else {
			txt_confirm.setText("确认并提交");
		}

		// getRealSize, available from API 17, reports the full display including system bars;
		// older devices fall back to getSize. The image is loaded at these dimensions.
		Point point = new Point();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			getWindowManager().getDefaultDisplay().getRealSize(point);
		} else {
			getWindowManager().getDefaultDisplay().getSize(point);
		}
		ImageLoader2.loadImage(img, showPath, point.x, point.y, false);
	}

	@Override
	protected int getLayoutId() {
		return b.a(R.layout.xiaodai_ocr_activity_capture_preview);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_back) {
			onBackPressed();
		} else if (v.getId() == R.id.txt_retry) {
			// Retry deletes only the displayed file and finishes without setting a result.
			File f = new File(showPath);
			f.delete();
			finish();
		} else if (v.getId() == R.id.txt_confirm) {
			// Each non-empty path must exist on disk. At the first missing file the screen
			// finishes, although compress has already been called for every earlier index.
			if (type != PREVIEW_TYPE) {
				for (int i = 0; i < paths.length; i++) {
					String p = paths[i];
					if (TextUtils.isEmpty(p)) {
						continue;
					}

					File f = new File(p);
					if (!f.exists()) {
						ToastUtils.getInstance().show("文件不存在，请重新拍摄");
						finish();
						hideProgressDialog();
						return;
					}
					compress(p, i);
				}

			} else {
				// Preview mode uploads nothing; it returns the launching intent, extras included,
				// as the RESULT_OK data.
				LocalBroadcastManager
						.getInstance(CapturePreviewActivity.this)
						.sendBroadcast(new Intent("com.meituan.fd.xiaodai.photo.media_change_action"));
				setResult(RESULT_OK, getIntent());
				finish();
			}

		}
	}

	/**
	 * Runs once every results slot is filled; frontUrl is results[0]. ID card mode stores paths[0]
	 * in the shared record before starting OCR.
	 */
	private void uploadEnd(String frontUrl) {
		switch (type) {
			case IDCARD_TYPE:
				OCRRecord bean0 = OcrRecordManager.getInstance().getRecord();
				bean0.localFdIdCardBackPhotoPath = paths[0];
				idcardOcrConfirm(frontUrl);
				break;
			case HAND_CARD_TYPE:
				threeElement(frontUrl);
				break;
			default:
				break;
		}
	}

	/**
	 * Takes the name, ID number and two photo URLs from the shared record; an empty frontUrl falls
	 * back to the stored back-photo URL. If any of the five values is empty, the record is cleared
	 * and capture restarts from IdCardDemoActivity.
	 */
	private void threeElement(String frontUrl) {
		OCRRecord bean = OcrRecordManager.getInstance().getRecord();

		String userName = bean.fdName;
		String userIdCard = bean.fdIdCard;
		String backUrl = bean.fdIdCardFrontPhotoUrl;
		String holdUrl = bean.fdIdCardBackPhotoUrl;

		if (TextUtils.isEmpty(frontUrl)) {
			frontUrl = holdUrl;
		}

		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userIdCard)
				|| TextUtils.isEmpty(holdUrl) || TextUtils.isEmpty(backUrl)
				|| TextUtils.isEmpty(frontUrl)) {
			ToastUtils.getInstance().show("数据校验异常，请重新操作");
			bean.clear();
			IdCardDemoActivity.startActivity(CapturePreviewActivity.this, null,
					false);
			finish();
		} else {
			threeElementConfirm(backUrl, holdUrl, frontUrl, userName, userIdCard);
		}
	}

	
	private void InformationInconsistencyDialog() {
		DialogActivity.startActivity(CapturePreviewActivity.this, null,
				"实名信息不一致，请核对", null, "重新拍摄", INFORMATION_INCONSISTENCY_REQ);
	}

	
	/**
	 * An empty or null msg falls back to default text. A RESULT_OK from this dialog restarts
	 * capture in onActivityResult.
	 */
	private void distinguishFailDialog(String msg) {

		if (TextUtils.isEmpty(msg)) {
			msg = "无法识别您的身份证,请重新拍摄";
		}
		DialogActivity.startActivity(CapturePreviewActivity.this, null, msg,
				null, "重新拍摄", DISTINGUISH_FAIL_REQ);
	}

	
	/**
	 * Offers cancel and retry. onActivityResult re-uploads every path on retry and restarts
	 * capture on cancel.
	 */
	private void uploadFailDialog(String msg) {

		if (TextUtils.isEmpty(msg)) {
			msg = "由于网络原因,您的身份证上传失败,请重试";
		}

		DialogActivity.startActivity(CapturePreviewActivity.this, null, msg,
				"取消", "重试", UPLOAD_FAIL_REQ);
	}

	
	/**
	 * When the record says no hand-held photo is needed, this goes straight to three-element
	 * verification with the first upload URL. Otherwise it opens hand-held capture and leaves this
	 * activity open.
	 */
	protected void goHandsHoldActivity(String name, String identityNumber) {
		if (!OcrRecordManager.getInstance().getRecord().userInitDataneedHold) {
			threeElement(results[0]);
		} else {
			IdCardHandsHoldActivity.startActivity(this);
		}
	}

	/**
	 * Back does not leave directly: it asks for confirmation and records a stat, and leaving
	 * happens in onActivityResult under BACK_REQ.
	 */
	@Override
	public void onBackPressed() {
		backDialog();
		goBackStat();
	}

	
	protected void backDialog() {
		
		DialogActivity.startActivity(CapturePreviewActivity.this, null, "确认要离开吗",
							"取消", "确认", BACK_REQ);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both dialogs only offer a retake, so OK restarts capture. The return keeps these codes
		// out of the later checks.
		if (requestCode == DISTINGUISH_FAIL_REQ
				|| requestCode == INFORMATION_INCONSISTENCY_REQ) {
			if (resultCode == Activity.RESULT_OK) {
				IdCardDemoActivity.startActivity(CapturePreviewActivity.this, null,
						false);
				finish();
			}
			return;
		}

		// Retry compresses and uploads every path again. Earlier URLs in results are cleared
		// first.
		if (requestCode == UPLOAD_FAIL_REQ) {

			if (resultCode == Activity.RESULT_OK) {

				// Preview mode never uploads, so there is nothing to retry.
				if (type == PREVIEW_TYPE) {
					return;
				}

				results = new String[results.length];
				for (int i = 0; i < paths.length; i++) {
					String p = paths[i];

					File f = new File(p);
					if (!f.exists()) {
						ToastUtils.getInstance().show("文件不存在，请重新拍摄");
						finish();
						hideProgressDialog();
						return;
					}

					compress(p, i);
				}
			} else {
				// Any result other than OK, including cancel, abandons the upload and restarts
				// capture.
				IdCardDemoActivity.startActivity(CapturePreviewActivity.this, null,
						false);
				finish();
			}
		}

		// A confirmed back returns hand-held mode to the hand-held capture screen and every other
		// mode to IdCardDemoActivity. Without OK the user stays here.
		if (requestCode == BACK_REQ) {
			if (resultCode == Activity.RESULT_OK) {

				if (type == HAND_CARD_TYPE) {
					IdCardHandsHoldActivity.startActivity(this);
				} else {
					IdCardDemoActivity.startActivity(CapturePreviewActivity.this, null,
							false);
				}

				finish();
			}
		}
	}

	/**
	 * Shows the progress dialog once per call. Either compression outcome leads to an upload: a
	 * failed compression uploads the original file instead.
	 */
	private void compress(final String imgPath, final int index) {
		showProgressDialog("照片上传中...");
		ImageCompressor.getInstance()
				.compress(imgPath, new CompressCallback() {
					@Override
					public void onCompressStarted(String path) {

					}

					@Override
					public void onCompressed(String path, String compressedPath) {
						upload(compressedPath, index);
					}

					@Override
					public void onCompressFailed(String path, Exception ex) {
						upload(imgPath, index);
					}
				});
	}

	/**
	 * Uploads the file and writes the first returned URL into results[index], then checks whether
	 * any slot is still empty. For example, with two paths, if index 1 finishes first, results is
	 * [null, url1] and nothing happens; when index 0 finishes, both are filled and uploadEnd(url0)
	 * runs.
	 */
	private void upload(String imgPath, final int index) {
		ApiClient.getInstance().upload(this,
				UploadDataBean.class, "api/v1/common/upload", imgPath,
				new ApiCallback(this) {
					@Override
					public void getSuccessData(Object data) {
						handleUploadData((UploadDataBean) data);
					}

					public void handleUploadData(UploadDataBean bean) {
						super.getSuccessData(bean);

						if (bean == null) {
							return;
						}

						results[index] = bean.getUrlList().get(0);

						boolean uploadEnd = true;
						for (String rst : results) {
							if (TextUtils.isEmpty(rst)) {
								uploadEnd = false;
								break;
							}
						}

						// The progress dialog is hidden after each successful upload, even while
						// others are still pending.
						hideProgressDialog();

						if (uploadEnd) {
							uploadEnd(results[0]);
						}
					}

					@Override
					public void getErrorData(NetResponse.ErrorBean errorBean) {
						super.getErrorData(errorBean);
						hideProgressDialog();

						if (errorBean != null) {
							String msg = errorBean.getMessage();
							uploadFailDialog(msg);

						} else {
							uploadFailDialog(null);
						}

					}

					@Override
					public void onCommonHandler(NetResponse.ErrorBean errorBean) {
						
					}

				});
	}

	/**
	 * Posts the first uploaded URL with the fixed photo type "2" and shows a progress dialog until
	 * the reply arrives.
	 */
	private void idcardOcrConfirm(String frontUrl) {
		showProgressDialog("正在识别身份证...");

		Map<String, String> map = new HashMap<String, String>();
		map.put("fdIdCardUrl", frontUrl);
		map.put("fdPhotoType", "2");

		ApiClient.getInstance().post(this,
				IdCardOcrDataBean.class, "api/v1/user/realname/idcard-ocr/confirm", map,
				new ApiCallback(this) {
					@Override
					public void getSuccessData(Object data) {
						handleIdCardOcrResult((IdCardOcrDataBean) data);
					}

					public void handleIdCardOcrResult(IdCardOcrDataBean bean) {
						super.getSuccessData(bean);
						hideProgressDialog();

						// A valid reply must include both a name and an ID number; otherwise the
						// recognition-failure dialog opens.
						if (bean.isValid()) {
							String name = bean.getName();
							String identityNumber = bean.getIdCard();

							if (TextUtils.isEmpty(name)
									|| TextUtils.isEmpty(identityNumber)) {
								distinguishFailDialog(null);
								return;
							} 

							OCRRecord bean1 = OcrRecordManager.getInstance().getRecord();

							String nameSelf = bean1.userInitDatafdName;
							String identityNumberSelf = bean1.userInitDatafdIdCard;

							// When the user's initial data has both a name and an ID, only the ID
							// numbers are compared. On a match the initial values are stored, not
							// the OCR ones; on a mismatch the inconsistency dialog opens.
							if (!TextUtils.isEmpty(nameSelf)
									&& !TextUtils.isEmpty(identityNumberSelf)) {
								
								if (identityNumber.equals(identityNumberSelf)) {

									update(nameSelf, identityNumberSelf, results[0],
											results[1], null);

									goHandsHoldActivity(name, identityNumber);
								} else {
									
									InformationInconsistencyDialog();
								}
								return;
							}

							// Without initial user data, the OCR name and number are stored, with
							// results[0] as the back URL, results[1] as the front URL, and no hold
							// URL.
							update(name, identityNumber, results[0],
									results[1], null);
							
							goHandsHoldActivity(name, identityNumber);
							return;

						} else {
							distinguishFailDialog(null);
						}
					}

					@Override
					public void getErrorData(NetResponse.ErrorBean errorBean) {
						super.getErrorData(errorBean);
						hideProgressDialog();

						if (errorBean != null) {
							String msg = errorBean.getMessage();
							distinguishFailDialog(msg);
						} else {
							distinguishFailDialog(null);
						}
					}

					@Override
					public void onCommonHandler(NetResponse.ErrorBean errorBean) {
						
					}

				});
	}

	/**
	 * Posts the name, ID number and three photo URLs as one verification request, with a progress
	 * dialog shown until the callback hides it.
	 */
	private void threeElementConfirm(final String frontUrl,
			final String backUrl, final String holdUrl, final String userName,
			final String userIdCard) {
		showProgressDialog("身份验证中...");

		Map<String, String> map = new HashMap<String, String>();
		map.put("fdIdCardFrontPhotoUrl", frontUrl);
		map.put("fdIdCardBackPhotoUrl", backUrl);
		map.put("fdIdCardHoldonPhotoUrl", holdUrl);
		map.put("fdName", userName);
		map.put("fdIdCard", userIdCard);

		ApiClient.getInstance().post(this,
				IdCardTwoElementBean.class, "api/v1/user/realname/three-element/confirm", map,
				new ApiCallback(this) {
					@Override
					public void getSuccessData(Object data) {
						handleTwoElementResult((IdCardTwoElementBean) data);
					}

					public void handleTwoElementResult(IdCardTwoElementBean bean) {
						super.getSuccessData(bean);

						// On success, the submitted values are packed into JSON and handed to
						// IdCardDemoActivity with flag true after the shared record is cleared.
						// This activity is not finished on this path.
						if (bean.getResult()) {
							JSONObject jo = new JSONObject();

							try {
								jo.put("result", true);
								jo.put("frontUrl", frontUrl);
								jo.put("backUrl", backUrl);
								jo.put("holdUrl", holdUrl);
								jo.put("userName", userName);
								jo.put("userIdCard", userIdCard);
								OcrRecordManager.getInstance().getRecord().clear();
								IdCardDemoActivity.startActivity(
										CapturePreviewActivity.this, jo.toString(),
										true);

								reportSubmitSuccess();

							} catch (JSONException e) {
								// If building the JSON fails, the exception is logged and no
								// success stat is sent.
								e.printStackTrace();
								ErrorLogger.log(this.getClass(), e);
							}
						} else {
							// A false result stores the submitted values and moves to
							// IdCardVerifyActivity.
							reportSubmitFail("result");

							update(userName, userIdCard, backUrl,
									frontUrl, holdUrl);

							startActivity(new Intent(CapturePreviewActivity.this,
									IdCardVerifyActivity.class));
							finish();
						}

						hideProgressDialog();
					}

					@Override
					public void getErrorData(NetResponse.ErrorBean errorBean) {
						super.getErrorData(errorBean);

						hideProgressDialog();

						// The values are stored for every error, before the code is inspected.
						update(userName, userIdCard, backUrl,
								frontUrl, holdUrl);

						if (errorBean != null) {
							// Only these three codes open IdCardVerifyActivity and finish; any
							// other code keeps the user here with the dialog hidden. The fail stat
							// is sent only when errorBean is non-null.
							switch (errorBean.getCode()) {
							case 20003:
							case 20410:
							case 20411:
								startActivity(new Intent(CapturePreviewActivity.this,
										IdCardVerifyActivity.class));
								finish();
								break;
							}

							reportSubmitFail("error");
						}

					}

					// The event id comes from the activity's meta-data key, with the reason
					// attached as "type".
					private void reportSubmitFail(String reason) {
						Map<String, Object> startEvent = new HashMap<>();
						startEvent.put("type", reason);
						clickStat(getIdFromActivityMetaData("evt_submit_fail_id"), startEvent);
					}

					private void reportSubmitSuccess() {
						pvStatByKey("submit_success_cid");
					}

				});
	}

	/**
	 * Overwrites five fields of the shared record, with the back URL before the front URL in the
	 * parameter order; a null holdUrlSelf clears the stored hold URL.
	 */
	private void update(String nameSelf, String idCardSelf, String backUrlSelf,
			String frontUrlSelf, String holdUrlSelf) {
		OCRRecord bean = OcrRecordManager.getInstance().getRecord();
		bean.fdName = nameSelf;
		bean.fdIdCard = idCardSelf;
		bean.fdIdCardFrontPhotoUrl = frontUrlSelf;
		bean.fdIdCardBackPhotoUrl = backUrlSelf;
		bean.holdUrl = holdUrlSelf;
	}

	/**
	 * The type picks the mode, and paths may be empty. The result comes back to the caller under
	 * requestCode.
	 */
	public static void startActivityForResult(Activity activity,
			final int requestCode, String showPath, int type, String... paths) {
		Intent intent = new Intent(activity, CapturePreviewActivity.class);
		intent.putExtra("paths", paths);
		intent.putExtra("type", type);
		intent.putExtra("showPath", showPath);
		activity.startActivityForResult(intent, requestCode);
	}

}
