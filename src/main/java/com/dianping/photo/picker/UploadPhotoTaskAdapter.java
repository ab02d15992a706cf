/*
 * Binds a list of ShopImageData to rows showing a thumbnail, a status line and delete and retry
 * buttons for each photo. getView reuses rows through a ViewHolder kept as the view tag, and sets
 * the text and the delete button's visibility from the entry's status. Delete calls removeFail on
 * WebViewUploadPhotoStore, drops the entry from the adapter's list and refreshes. Retry only acts
 * on failed entries: it resets their status and hands them to UploadCenter again.
 */
package com.dianping.photo.picker;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.dputils.ImageUtils;
import com.dianping.photo.ShopImageData;
import com.dianping.utils.upload.UploadCenter;
import com.dianping.utils.upload.WebViewUploadPhotoStore;
import com.dianping.widget.NetworkThumbView;

import java.util.ArrayList;

public class UploadPhotoTaskAdapter extends BaseAdapter {
	/**
	 * Status codes compared with ShopImageData.status: INIT marks a photo still waiting,
	 * UPLOADFAIL one whose upload failed.
	 */
	public static final int INIT = 0;
	public static final int UPLOADFAIL = 2;
	private LayoutInflater infalter ;
	/**
	 * The initial list is replaced in the constructor by the caller's list, which is assigned
	 * rather than copied, so removals here change that list.
	 */
	private ArrayList<ShopImageData> data = new ArrayList<ShopImageData>();

	public UploadPhotoTaskAdapter(Context context,ArrayList<ShopImageData> uploadPhotoStatuses) {
		data = uploadPhotoStatuses;
		infalter = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShopImageData getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final int nowPosition = position;
		
		ViewHolder holder = null;
		if(convertView == null){
			convertView = infalter.inflate(R.layout.gallery_upload_task_item, null);
			holder = new ViewHolder();
			holder.imgQueue = (ImageView)convertView.findViewById(R.id.uploading_photo);
			holder.status = (TextView)convertView.findViewById(R.id.status);
			holder.btnDel = (Button)convertView.findViewById(R.id.task_delete_btn);
			holder.btnTry = (Button)convertView.findViewById(R.id.task_retry_btn);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
			// A reused row still shows the previous photo, so the default image is set until the
			// new thumbnail loads.
			holder.imgQueue.setImageResource(R.drawable.bucket_default);
		}
		// A status other than INIT or UPLOADFAIL leaves the text and delete button as the reused
		// row had them.
		if(data.get(position).status == INIT){
			holder.status.setText("等待上传中...");
			holder.btnDel.setVisibility(View.INVISIBLE);
		}else if(data.get(position).status == UPLOADFAIL){
			holder.status.setText("上传失败，点击重新上传...");
			holder.btnDel.setVisibility(View.VISIBLE);
		}
		// readPictureDegree gives the rotation used to draw the thumbnail upright; any failure is
		// only logged, so one bad path does not break the list.
		try{
			String path = data.get(position).oriPath;
			((NetworkThumbView)(holder.imgQueue)).setImage(path, ImageUtils.readPictureDegree(path));
		}catch(Exception e){
			Log.e("uploadPhotoTaskAdapter",e.getMessage());
		}
		
		holder.btnDel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The position is the one captured when this row was bound; notifyDataSetChanged
				// rebinds the rows, so each listener gets the new positions.
				WebViewUploadPhotoStore.instance().removeFail(data.get(position));
				data.remove(position);
				notifyDataSetChanged();
			}
		});
		final ViewHolder holder1 = holder;
		holder.btnTry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry only acts on failed entries. The status is set back to INIT in place, so
				// the next bind shows the waiting text.
				ShopImageData tempData = data.get(nowPosition);
				if(tempData.status == UPLOADFAIL){
					ArrayList<ShopImageData> rebootData = new ArrayList<ShopImageData>();
					tempData.status = INIT;
					holder1.status.setText("重新上传中...");
					rebootData.add(tempData);
					// The entry is sent to UploadCenter as a one-item list under the "arrayPhotos"
					// extra.
					Intent intent = new Intent().putExtra("arrayPhotos", rebootData);
					UploadCenter.instance().addWebViewPhotoQueue(intent);
				}
			}
		});
		return convertView;
	}
	public static class ViewHolder{
		ImageView imgQueue;
		TextView status;
		Button btnDel;
		Button btnTry;
	}
}
