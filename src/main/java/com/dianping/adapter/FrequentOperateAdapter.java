/*
 * Shows up to four frequently used entries as grid cells, each with an icon, a name and a red
 * badge, and a gray pressed effect from ModuleUtils. getView reuses inflated cells through a
 * ViewHolder stored in the view tag. A tap on a cell logs a click to the "cbg" statistics channel,
 * clears the red alert for the module name and opens the entry's ActionUrl through
 * TitansIntentUtils. An entry with an empty ActionUrl shows a toast instead. A separator line
 * appears only when there are exactly two cells.
 */
package com.dianping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dianping.base.widget.BadgeView;
import com.dianping.dppos.R;
import com.dianping.module.HighFrequencyEntity;
import com.dianping.utils.ModuleUtils;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RedShowUtils;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页首屏 常用功能
 */
public class FrequentOperateAdapter extends BaseAdapter {
	private Context          mContext;
	/**
	 * Held by reference; getCount treats null as empty, but getItem does not check for null.
	 */
	private List<HighFrequencyEntity> mData;
	private LayoutInflater   mInflater;
	private DisplayImageOptions             displayImageOptions;
	/**
	 * Starts false, and setItemEnable only ever writes false, so the forced enable of the first
	 * cell in getView runs on every bind.
	 */
	private boolean setEnable ;

	static {
		b.a("a663670cf3c94e67e0bf9b9894f747fd");
	}

	public FrequentOperateAdapter(Context context, List<HighFrequencyEntity> frequentOperateData) {
		mContext = context;
		mData = frequentOperateData;
		mInflater = LayoutInflater.from(mContext);
		// Images are cached in memory and on disk, and the no-picture drawable is shown both for
		// an empty URL and for a failed load.
		displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageForEmptyUri(b.a(R.drawable.dpmerchant_no_pic)) // resource or
				// drawable
				.showImageOnFail(b.a(R.drawable.dpmerchant_no_pic)) // resource or
				// drawable
				.build();
	}

	@Override
	public int getCount() {
		if (mData == null) {
			return 0;
		}
		// Caps the grid at four cells, so entries past index 3 are never bound; for example, six
		// entries give 4 cells and three entries give 3.
		return mData.size() > 4 ? 4 : mData.size();
	}

	@Override
	public HighFrequencyEntity getItem(int position) {
		// There is no bounds or null check, so callers must pass a position below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder;

		// The parent is passed for layout parameters only; the grid attaches the cell itself.
		if (convertView == null) {
			convertView = mInflater.inflate(b.a(R.layout.item_frequent_gridview), parent, false);
			holder = new ViewHolder();
			holder.grid_seperator_line = convertView.findViewById(R.id.grid_seperator_line);
			holder.rela_frequent_operate_item = convertView.findViewById(R.id.rela_frequent_operate_item);
			holder.scriptImg = (BadgeView) convertView.findViewById(R.id.scriptImg);
			holder.image_frequent_operate_item = (ImageView) convertView.findViewById(R.id.image_frequent_operate_item);
			holder.frequent_operate_item = (TextView) convertView.findViewById(R.id.frequent_operate_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The separator must be reset to GONE in the else branch, because a recycled cell may
		// still be VISIBLE from an earlier bind.
		if(getCount() == 2 && position == 0){
			holder.grid_seperator_line.setVisibility(View.VISIBLE);
		}else {
			holder.grid_seperator_line.setVisibility(View.GONE);
		}
		// 恢复滤镜
		ModuleUtils.getInstance().recoverLayout(holder.scriptImg);
		// The badge state comes from the entry's TabType and Content.
		RedShowUtils.showRed(holder.scriptImg, getItem(position).TabType, getItem(position).Content);
		ImageLoader.getInstance().displayImage(getItem(position).IconUrl, holder.image_frequent_operate_item, displayImageOptions);
		holder.frequent_operate_item.setText(getItem(position).ModuleName);
		// 设置内容区域的滤镜效果
		ModuleUtils.getInstance().setOnTouchChangeGray(holder.rela_frequent_operate_item ,holder.image_frequent_operate_item);
		// 第一个位置强制添加默认可点击状态
			if(!setEnable &&  position == 0)holder.rela_frequent_operate_item.setEnabled(true);

		// A new listener is set on each bind, replacing the one on a recycled cell, so it captures
		// the current position.
		holder.rela_frequent_operate_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HighFrequencyEntity itemData = getItem(position);
				if(itemData == null){
					return;
				}
				// A null or empty ActionUrl stops here, before any logging, red alert update or
				// navigation.
				if (TextUtils.isEmpty(getItem(position).ActionUrl)) {
					Toast.makeText(mContext, "网络连接不可用", Toast.LENGTH_SHORT).show();
					return;
				}
				// The payload holds "title" as the module name and "custom" as JSON with the red
				// dot type and text; a JSONException is only printed, and the partly filled JSON
				// is still sent.
				Map<String,Object> map = new HashMap<>();
				map.put("title",itemData.ModuleName);
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("reddot_type",itemData.TabType);
					jsonObject.put("reddot_text",itemData.Content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("custom",jsonObject);
				String pageInfoKey = AppUtil.generatePageInfoKey(mContext);
				Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_topfunction_tap", map, "c_8x7udnff");
				// The red alert is cleared before navigation starts.
				RedAlertManager.getInstance().updateRedAlert(getItem(position).ModuleName);
				TitansIntentUtils.startActivity(mContext, getItem(position).ActionUrl);

			}
		});
		return convertView;
	}
	/**
	 * Rebinds every visible cell, so getView runs its position-0 enable step again.
	 */
	public void setItemEnable(){
		setEnable = false;
		notifyDataSetChanged();
	}

	/**
	 * Holds the cell's views so that recycled cells skip findViewById.
	 */
	class ViewHolder {
		private  View       rela_frequent_operate_item;
		private View grid_seperator_line;
		private BadgeView scriptImg;
		private ImageView image_frequent_operate_item;
		private TextView  frequent_operate_item;
	}
}
