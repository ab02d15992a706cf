/*
 * Fills a grid with every not-yet-opened entrance entity, showing its icon, title and summary, and
 * opens the entity's ActionUrl when a cell is tapped. getView binds cells through a ViewHolder,
 * then adds a touch listener that grays the icon while it is pressed and a click listener that
 * launches the URL and logs the tap. Entities without an ActionUrl only show a toast.
 */
package com.dianping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.android_jla_home_dppos.R;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UnOpenCommonEntranceAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<CommonEntranceEntity> mData;
	private DisplayImageOptions displayImageOptions;
	
	private boolean isInMainHomeFragment;

	public UnOpenCommonEntranceAdapter(Context context, List<CommonEntranceEntity> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(mContext);

		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.dpmerchant_no_pic).showImageForEmptyUri(R.drawable.dpmerchant_no_pic)
				.showImageOnFail(R.drawable.dpmerchant_no_pic).build();
	}

	@Override
	public int getCount() {
		// No cap on the count, unlike the frequent-operation grid; null data gives an empty grid.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public CommonEntranceEntity getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the layout_ attributes on the item layout's root are
			// ignored.
			convertView = mInflater.inflate(R.layout.gridview_unopen_common_entrance_item, null);
			holder = new ViewHolder();

			holder.rlItemCommonEntrance = (RelativeLayout) convertView.findViewById(R.id.rl_item_common_entrance);
			holder.ivItemCommonEnrancePicture = (ImageView) convertView.findViewById(R.id.iv_item_common_enrance_picture);
			holder.tvItemCommonEnranceTitle = (TextView) convertView.findViewById(R.id.tv_item_common_enrance_title);
			holder.tv_summary = (TextView) convertView.findViewById(R.id.tv_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_summary.setText(getItem(position).Summary);
		final ViewHolder holder1 = holder;
		// Both listeners are replaced on each bind, so they always use this cell's holder and the
		// current position.
		holder.rlItemCommonEntrance.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// MULTIPLY with grayColor darkens the icon while the finger is down; UP and
					// CANCEL both clear it, so a drag off the cell does not leave it gray.
					holder1.ivItemCommonEnrancePicture.setColorFilter(grayColor, PorterDuff.Mode.MULTIPLY);
				} else if ((event.getAction() == MotionEvent.ACTION_UP)
						|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
					holder1.ivItemCommonEnrancePicture.setColorFilter(null);
				}
				return false; // 没有及时释放事件，可能会导致onClick事件无效
			}
		});

		holder.rlItemCommonEntrance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonEntranceEntity moduleData = getItem(position);
				if (moduleData != null) {
					// A null or empty ActionUrl only shows a toast; nothing is opened or logged.
					if (TextUtils.isEmpty(getItem(position).ActionUrl)) {
						Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();
						return;
					} else {
						// The page is started first, then the tap is logged under unopmenfunction
						// with the module name and element id.
						TitansIntentUtils.startActivity(mContext, getItem(position).ActionUrl);

						GAUserInfo User = new GAUserInfo();
						User.title = getItem(position).ModuleName;
						User.desc = getItem(position).ElementId;
						GAHelper.instance().contextStatisticsEvent(mContext, "unopmenfunction", User, "tap");

					}
				}
			}
		});

		// Loading, empty-URI and failed images all fall back to the no-picture drawable set in
		// displayImageOptions.
		ImageLoader.getInstance().displayImage(getItem(position).IconUrl, holder.ivItemCommonEnrancePicture, 
				displayImageOptions);
		holder.tvItemCommonEnranceTitle.setText(getItem(position).ModuleName);
		return convertView;
	}

	/**
	 * Instance field initializers run during construction, so the color is ready before getView
	 * installs any touch listener.
	 */
	private int grayColor = Color.parseColor("#FFBFB9B0");

	class ViewHolder {
		private RelativeLayout rlItemCommonEntrance;
		private ImageView ivItemCommonEnrancePicture;
		private TextView tvItemCommonEnranceTitle,tv_summary;
	}
}
