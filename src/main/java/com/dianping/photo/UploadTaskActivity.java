/*
 * Lists the photos still waiting in the web-view upload store: on creation it inflates the layout,
 * takes the not-uploaded queue from WebViewUploadPhotoStore and binds it to the list view through
 * UploadPhotoTaskAdapter.
 */
package com.dianping.photo;

import android.os.Bundle;
import android.widget.ListView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.photo.picker.UploadPhotoTaskAdapter;
import com.dianping.utils.upload.WebViewUploadPhotoStore;

import java.util.ArrayList;

public class UploadTaskActivity extends MerchantActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_upload_task);
		ArrayList<ShopImageData> data = WebViewUploadPhotoStore.instance().getNotUploadQueue();
		ListView listView = (ListView)findViewById(R.id.photo_list);
		// The adapter keeps this list reference and deletes rows from it in place.
		UploadPhotoTaskAdapter adapter = new UploadPhotoTaskAdapter(this, data);
		listView.setAdapter(adapter);
	}
}
