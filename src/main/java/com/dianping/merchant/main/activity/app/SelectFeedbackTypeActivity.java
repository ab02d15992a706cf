/*
 * Lists feedback types fetched from the server page by page and opens the feedback detail page for
 * the tapped type. The adapter asks for each page through loadNextData, which builds a GET request
 * and keeps it in getFeedbackType. The request callbacks match on that field, pass the page or the
 * error text to the adapter, and then clear it. Pull-to-refresh is off, so loading is started only
 * by the adapter.
 */
package com.dianping.merchant.main.activity.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.DSUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class SelectFeedbackTypeActivity extends BasePtrListActivity {
	BaseDPAdapter adapter;
	MApiRequest getFeedbackType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// With pull-to-refresh disabled, new pages come only from the adapter calling
		// loadNextData.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		adapter = new FeedbackTypeListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.select_feedback_type_activity);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Taps on rows whose item is not a FeedBackType object are ignored.
		if (DSUtils.isDPObjectof(obj, "FeedBackType")) {
			this.chooseFinish((DPObject) obj);
		}
	}

	private void getFeedbackTypeList(int startIndex) {
		Uri.Builder builder = Uri.parse("https://api.merchant.example/mapi/queryfeedbacktypelist.mp").buildUpon();
		builder.appendQueryParameter("edper", accountService().edper());
		builder.appendQueryParameter("start", startIndex + "");
		// The request uses hourly caching, but onRequestFinish removes this request's cache entry
		// after a success.
		getFeedbackType = mapiGet(builder.build().toString(), this, CacheType.HOURLY);
		mapiService().exec(getFeedbackType, this);
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// The identity check ignores callbacks for any request other than the one tracked in
		// getFeedbackType.
		if (request == getFeedbackType) {
			DPObject dpFeedbackTypeListResult = (DPObject) response.result();
			adapter.appendList(dpFeedbackTypeListResult, null);
			mapiCacheService().remove(getFeedbackType);
			getFeedbackType = null;
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if (request == getFeedbackType) {
			dismissProgressDialog();
			getFeedbackType = null;
			// On failure no result is passed, only the server's error text, after the tracked
			// request is cleared.
			adapter.appendList(null, response.message().content());
		}
	}

	@Override
	public void onProgressDialogCancel() {
		// The request is aborted only while one is tracked; clearing the field afterwards stops
		// any late callback from matching it.
		if (getFeedbackType != null) {
			mapiService().abort(getFeedbackType, this, true);
			getFeedbackType = null;
		}
	}

	private void chooseFinish(DPObject type) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmerchant://feedbackdetail"));
		// The type id is sent as a string extra, built by concatenating it with an empty string.
		intent.putExtra("feedbacktypeid", "" + type.getInt("FeedBackTypeId"));
		startActivity(intent);
	}

	class FeedbackTypeListAdapter extends BaseDPAdapter {

		@Override
		public View getDPItemView(int position, View convertView, ViewGroup parent) {
			BasicViewHolder viewHolder;
			// New rows inflate the layout and store a holder in the tag; recycled rows reuse that
			// holder, so findViewById runs once per row view.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.base_list_item, parent, false);
				viewHolder = new BasicViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BasicViewHolder) convertView.getTag();
			}
			// Each item is expected to be a DPObject with FeedBackTypeName; every row shows the
			// same arrow image.
			DPObject feedbackType = (DPObject) getItem(position);
			String typeName = feedbackType.getString("FeedBackTypeName");
			viewHolder.imageView.setImageResource(R.drawable.arrow_normal);
			viewHolder.textView.setText(typeName);
			return convertView;
		}

		@Override
		public void loadNextData(int nextStartIndex) {
			getFeedbackTypeList(nextStartIndex);
		}

		public class BasicViewHolder {
			public TextView textView;
			private ImageView imageView;

		}
	}
}
