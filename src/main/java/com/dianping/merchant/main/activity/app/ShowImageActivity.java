/*
 * Full-screen zoomable image viewer that loads a URL through ImageLoader into a PhotoView and,
 * when opened as editable, offers a delete action whose confirmation returns RESULT_OK and closes.
 */
package com.dianping.merchant.main.activity.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.DSActionBar;
import com.dianping.dppos.R;
import com.dianping.widget.view.GAHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;

public class ShowImageActivity extends MerchantActivity{
	private boolean editable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		editable = getBooleanParam("editable");
		
		String url = getStringParam("url");

		if (TextUtils.isEmpty(url)) {
			url = getStringParam("name");
			if (!TextUtils.isEmpty(url) && !url.startsWith("file://")) {
				url = "file://" + url;
			}
		}

		PhotoView photoView = (PhotoView) findViewById(R.id.iv_photo);
		ImageLoader.getInstance().displayImage(url, photoView);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.show_image_activity);
	}

	@Override
	public void onCreateActionBar(DSActionBar actionBar) {
		if(editable) {
			actionBar.addAction("删除", "delete_image", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GAHelper.instance().statisticsEvent(view, "tap");
					showAlert("提示", "确定删除图片吗?", true, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// No file is deleted here; the caller receives RESULT_OK as the delete
							// request.
							setResult(RESULT_OK);
							finish();
						}
					}, null);
				}
			});
		}
	}
}
