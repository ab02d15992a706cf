/*
 * Fills a grid with at most four frequent-operation cells, each with an icon, a title and a
 * red-dot badge, and runs the cell's action on tap. getView binds recycled cells through a
 * ViewHolder and attaches a click handler that logs the tap, updates the red-dot state and then
 * either passes one specially titled cell to the supplied Handler, sends users with no shop
 * selected to shop selection, or opens the ActionUrl. The setEnable flag links these steps: that
 * special cell disables itself and sets the flag, and setItemEnable clears it so the first cell is
 * enabled again on the next redraw.
 */
package com.dianping.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.android_jla_home_dppos.R;
import com.dianping.base.app.MerBaseApplication;
import com.dianping.base.widget.BadgeView;
import com.dianping.module.HighFrequencyEntity;
import com.dianping.utils.IntentUtils;
import com.dianping.utils.ModuleUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RedShowUtils;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.GAUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FrequentOpreateAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<HighFrequencyEntity> mData;
	private DisplayImageOptions displayImageOptions;
	/**
	 * Gets an empty message with what set to 0 when the cell with the first title checked in the
	 * click handler is tapped.
	 */
	private Handler mHandler;

	/**
	 * True after that cell was tapped; while false, getView re-enables the cell at position 0.
	 */
	private boolean setEnable;

	public FrequentOpreateAdapter(Context context, List<HighFrequencyEntity> data, Handler handler) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(mContext);
		mHandler = handler;

		// Loading, empty-URI and failed images all show the same no-picture drawable, and images
		// are cached in memory and on disc.
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
				.showImageOnLoading(R.drawable.dpmerchant_no_pic).showImageForEmptyUri(R.drawable.dpmerchant_no_pic)
				.showImageOnFail(R.drawable.dpmerchant_no_pic).build();
	}

	@Override
	public int getCount() {
		// Caps the grid at four cells: 6 entities show 4, 2 entities show 2.
		return mData == null ? 0 : mData.size() > 4 ? 4 : mData.size();// 显示四个
	}

	@Override
	public HighFrequencyEntity getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_frequent_gridview, null);
			holder = new ViewHolder();
			holder.grid_seperator_line = convertView.findViewById(R.id.grid_seperator_line);

			holder.rela_frequent_operate_item = (RelativeLayout) convertView
					.findViewById(R.id.rela_frequent_operate_item);
			holder.scriptImg = (BadgeView) convertView.findViewById(R.id.scriptImg);
			holder.image_frequent_operate_item = (ImageView) convertView
					.findViewById(R.id.image_frequent_operate_item);
			holder.frequent_operate_item = (TextView) convertView.findViewById(R.id.frequent_operate_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The divider shows only on the first cell when exactly two cells are drawn; the GONE
		// branch is needed because a recycled cell may still have it visible.
		if ( getCount() == 2 && position == 0) {
			holder.grid_seperator_line.setVisibility(View.VISIBLE);
		} else {
			holder.grid_seperator_line.setVisibility(View.GONE);			
		}

		// 红点
		ModuleUtils.getInstance().recoverLayout(holder.scriptImg);
		// The badge layout is reset first because the cell may be recycled from another position,
		// then showRed applies this item's TabType and Content.
		RedShowUtils.showRed(holder.scriptImg, getItem(position).TabType, getItem(position).Content);

		ImageLoader.getInstance().displayImage(getItem(position).IconUrl, holder.image_frequent_operate_item,
				displayImageOptions);
		holder.frequent_operate_item.setText(getItem(position).ModuleName);

		ModuleUtils.getInstance().setOnTouchChangeGray(holder.rela_frequent_operate_item,
				holder.image_frequent_operate_item);
		// This is how a disabled cell at position 0 comes back: once setItemEnable clears the
		// flag, the next bind enables it again.
		if (!setEnable) {
			if (position == 0) {
				holder.rela_frequent_operate_item.setEnabled(true);
			}
		}
		// Final copy so the listener reads the title from this same cell's TextView.
		final ViewHolder holder1 = holder;
		holder.rela_frequent_operate_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HighFrequencyEntity moduleData = getItem(position);
				if (moduleData != null) {
					// A null or empty ActionUrl only shows a toast, so nothing is logged and the
					// red dot is left as is.
					if (TextUtils.isEmpty(getItem(position).ActionUrl)) {
						Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();
						return;
					}

					GAUserInfo User = new GAUserInfo();
					User.title = getItem(position).ModuleName;
					User.desc = getItem(position).ElementId;
					GAHelper.instance().contextStatisticsEvent(mContext, "home_topfunction", User, "tap");
					
					// 红点
					RedAlertManager.getInstance().updateRedAlert(getItem(position).ModuleName);
					// Matched by displayed title; the cell is disabled and setEnable is set so
					// later binds do not re-enable it until setItemEnable runs.
					if ("团购验券".equals(holder1.frequent_operate_item.getText())) {
						holder1.rela_frequent_operate_item.setEnabled(false);
						mHandler.sendEmptyMessage(0);
						setEnable = true;
					}
					// 未选门店时先去选择门店
					else if ("验券记录".equals(holder1.frequent_operate_item.getText())
							&& MerBaseApplication.instance().shopConfig().shopId() == -1) {
						IntentUtils.openUrl(mContext, "dpmer://selectshop");
					} else {
						TitansIntentUtils.startActivity(mContext, getItem(position).ActionUrl);
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Clears the flag and redraws so getView enables the first cell again.
	 */
	public void setItemEnable() {
		setEnable = false;
		notifyDataSetChanged();
	}

	class ViewHolder {
		private View grid_seperator_line;
		private RelativeLayout rela_frequent_operate_item;
		private BadgeView scriptImg;// 标示文字
		private ImageView image_frequent_operate_item;
		private TextView frequent_operate_item;
	}
}
