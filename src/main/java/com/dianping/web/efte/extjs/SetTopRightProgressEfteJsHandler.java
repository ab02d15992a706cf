/*
 * Shows a counter of pending photo uploads in the action bar and keeps it updated while the upload
 * runs. exec first makes sure the shared right-button layout exists, then reads the queue of
 * photos not yet uploaded and stops if it is empty. Otherwise it shows the counter with the queue
 * size and makes the icon open the upload task screen. It then hands the queue to UploadCenter
 * together with a new handler built for the same page and a ReviewUploadListener. Each listener
 * callback finds the view again by its action tag, and returns early when the activity, bar or
 * view is gone.
 */
package com.dianping.web.efte.extjs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dppos.R;
import com.dianping.dputils.DSLog;
import com.dianping.efte.js.EfteJsHandler;
import com.dianping.efte.js.EfteJsHandlerFactory;
import com.dianping.photo.ShopImageData;
import com.dianping.utils.upload.UploadCenter;
import com.dianping.utils.upload.WebViewUploadPhotoStore;

import java.util.ArrayList;

public class SetTopRightProgressEfteJsHandler extends BaseEfteJsHandler {

	public SetTopRightProgressEfteJsHandler(Context context) {
		super(context);
	}

	@Override
	public void exec() {
		try {
			final MerchantActivity ac = (MerchantActivity) efteWebFragment
					.getActivity();
			final DSActionBar actionBar = ac.actionBar();
			// Uses the same view id and action tag as the top-right button handler, so both work
			// on one inflated layout.
			View rightButtons = actionBar.findViewById(R.id.right_buttons);

			if (rightButtons == null) {
				View view = ac.getLayoutInflater().inflate(
						R.layout.gallery_album_title_upload, null, false);

				actionBar.addAction(view, "progress", null);

				rightButtons = actionBar.findViewById(R.id.right_buttons);
			}

			ArrayList<ShopImageData> waitJobs = WebViewUploadPhotoStore
					.instance().getNotUploadQueue();

			// 上傳進度
			if (waitJobs.size() == 0) {

				// With nothing waiting, the counter keeps its current state and no upload is
				// queued.
				return;
			}
			View currentUploaderRoot = rightButtons.findViewById(R.id.upload);
			TextView currentUploaderNumber = (TextView) rightButtons
					.findViewById(R.id.uploading_count);
			View currentUploaderIcon = rightButtons.findViewById(R.id.upload_progress);

			currentUploaderRoot.setVisibility(View.VISIBLE);
			// Shows the number of queued photos, for example 3 when three are waiting.
			currentUploaderNumber.setText(String.valueOf(waitJobs.size()));
			// The click listener is set on the icon only, not on the whole counter root.
			currentUploaderIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("dpmer://photouploadtask")));
				}
			});
			
			// A new handler built from the same activity, fragment and originUrl is passed to the
			// upload queue in place of this one.
			EfteJsHandler efteJsHandler = EfteJsHandlerFactory.createEfteJsHandler(ac, efteWebFragment, originUrl);

			UploadCenter.instance().addWebViewPhotoQueue(null, efteJsHandler,
					new ReviewUploadListener());
			
			
		} catch (Exception e) {
			DSLog.e(e.getLocalizedMessage());
		}
	}

	/**
	 * Every callback reads efteWebFragment's activity again and returns without changes once that
	 * activity, its bar or the progress view is missing.
	 */
	private class ReviewUploadListener implements UploadCenter.UploadListener {

		@Override
		public void uploadALLFinish(boolean isSuccess, DPObject bundle) {
			final MerchantActivity ac = (MerchantActivity) efteWebFragment
					.getActivity();
			if (ac == null)
				return;
			DSActionBar actionBar = ac.actionBar();
			if (actionBar == null)
				return;
			// Found by the "progress" tag that exec gave to addAction, not by view id.
			View progress = actionBar.findAction("progress");
			if (progress == null)
				return;
			View currentUploaderRoot = progress.findViewById(R.id.upload);
			if (currentUploaderRoot == null)
				return;
			// INVISIBLE keeps the counter's space in the bar, so the right-side layout does not
			// shift when all uploads end.
			currentUploaderRoot.setVisibility(View.INVISIBLE);
		}

		@Override
		public void uploadBegin(boolean isFromWaiting, DPObject bundle) {
			final MerchantActivity ac = (MerchantActivity) efteWebFragment
					.getActivity();
			if (ac == null)
				return;
			DSActionBar actionBar = ac.actionBar();
			if (actionBar == null)
				return;

			View progress = actionBar.findAction("progress");
			if (progress == null)
				return;

			// 上傳進度
			View currentUploaderRoot = progress.findViewById(R.id.upload);
			// Made visible again, so a counter hidden by an earlier uploadALLFinish reappears when
			// a new batch begins.
			currentUploaderRoot.setVisibility(View.VISIBLE);

			TextView currentUploaderNumber = (TextView) progress
					.findViewById(R.id.uploading_count);
			if (currentUploaderNumber == null)
				return;
			// The number comes from the bundle's count field, not from the local queue read in
			// exec.
			currentUploaderNumber.setText(String.valueOf(bundle
					.getInt("count")));
		}

		@Override
		public void uploadOneFinish(boolean isSuccess, DPObject bundle) {
			final MerchantActivity ac = (MerchantActivity) efteWebFragment
					.getActivity();
			if (ac == null)
				return;
			DSActionBar actionBar = ac.actionBar();
			if (actionBar == null)
				return;
			View progress = actionBar.findAction("progress");
			if (progress == null)
				return;

			// 上傳進度
			View currentUploaderRoot = progress.findViewById(R.id.upload);
			currentUploaderRoot.setVisibility(View.VISIBLE);

			TextView currentUploaderNumber = (TextView) progress
					.findViewById(R.id.uploading_count);
			if (currentUploaderNumber == null)
				return;
			// Same update as in uploadBegin, applied after each single photo completes, whether or
			// not that upload succeeded.
			currentUploaderNumber.setText(String.valueOf(bundle
					.getInt("count")));
		}

	}
}
