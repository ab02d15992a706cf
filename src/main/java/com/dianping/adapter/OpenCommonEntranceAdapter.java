/*
 * Fills a grid with up to ten common entrances, binding each entry's red badge, its Picasso-loaded
 * icon with a placeholder, and its title into a recycled cell. A tap may clear the module's red
 * alert, then opens the entry's ActionUrl and logs a "home_home_function_tap" click to the "cbg"
 * channel. Each cell's bind runs inside its own try block, so a bad entry does not stop the
 * others.
 */
package com.dianping.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.base.widget.BadgeView;
import com.dianping.dppos.R;
import com.dianping.module.CommonEntranceEntity;
import com.dianping.utils.RedAlertManager;
import com.dianping.utils.RedShowUtils;
import com.dianping.utils.TitansIntentUtils;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.paladin.b;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页首屏 老板常用功能
 */
public class OpenCommonEntranceAdapter extends BasicAdapter {
	private Context mContext;
	/**
	 * A null list makes getCount return 0; getItem does not check for null.
	 */
	private List<CommonEntranceEntity> mData;
	private LayoutInflater   mInflater;

	static {
		b.a("a30f14bbb16ef4e41a80b547fd4fc298");
	}

	public OpenCommonEntranceAdapter(Context context, List<CommonEntranceEntity> mData) {
		mContext = context;
		this.mData = mData;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		if (mData == null) {
			return 0;
		}
		// Caps the grid at ten cells; for example, twelve entries give 10.
		return mData.size() > 10 ? 10 : mData.size();
	}

	@Override
	public CommonEntranceEntity getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Keeps the view type count of BasicAdapter.
		return super.getViewTypeCount();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder holder = null;
		// Any exception while binding is printed, and the view's title and click listener are
		// cleared so a recycled item's content is not kept.
		try {
			// This call runs before holder is assigned, so if it fails the holder is still null
			// and the catch block skips its reset.
			CommonEntranceEntity moduleData = getItem(position);
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = mInflater.inflate(b.a(R.layout.gridview_common_errance_item), null);
				holder = new ViewHolder();
				holder.rlItemCommonEnrance = (RelativeLayout) view.findViewById(R.id.rl_item_common_enrance);
				holder.bvItemCommonEnranceRed = (BadgeView) view.findViewById(R.id.bv_item_common_enrance_red);
				holder.ivItemCommonEnrancePicture = (ImageView) view.findViewById(R.id.iv_item_common_enrance_picture);
				holder.tvItemCommonEnranceTitle = (TextView) view.findViewById(R.id.tv_item_common_enrance_title);
				view.setTag(holder);
			}
			RedShowUtils.showRed(holder.bvItemCommonEnranceRed, moduleData.TabType, moduleData.Content);
			// An empty IconUrl is passed to Picasso as null, which makes no request and leaves
			// only the placeholder.
			Picasso.with(mContext)
					.load(TextUtils.isEmpty(moduleData.IconUrl) ? null : moduleData.IconUrl)
					.placeholder(b.a(R.drawable.dpmerchant_no_pic))
					.into(holder.ivItemCommonEnrancePicture);
			holder.tvItemCommonEnranceTitle.setText(moduleData.ModuleName);
			holder.rlItemCommonEnrance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// moduleData is the entry captured when this cell was bound, not one fetched
					// again at click time.
					if (moduleData == null) {
						return;
					}
					// The red alert is updated only when RedAlertManager has an entry for this
					// module name and ShowType is not 2; with ShowType 2 the alert stays.
					if (afterClickShouldUpdateRedAlert(moduleData.ModuleName)) {
						if (moduleData.ShowType != 2) {
							RedAlertManager.getInstance().updateRedAlert(moduleData.ModuleName);
						}
					}
					// Navigation runs before the statistics call.
					TitansIntentUtils.startActivity(mContext, moduleData.ActionUrl);
					statistics(moduleData);
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
			if (holder != null) {
				holder.tvItemCommonEnranceTitle.setText("");
				holder.rlItemCommonEnrance.setOnClickListener(null);
			}
		}
		return view;
	}

	/**
	 * Returns true exactly when checkRedAlertByModuleName returns a non-null value for the name.
	 */
	private boolean afterClickShouldUpdateRedAlert(String ModuleName) {
		if(RedAlertManager.getInstance().checkRedAlertByModuleName(ModuleName) != null)
			return true;
		return false;
	}

	
	/**
	 * Sends "title" as the module name and "custom" as JSON with reddot_type and reddot_text; a
	 * JSONException is only printed, and the partly filled JSON is still sent.
	 */
	private void statistics(CommonEntranceEntity moduleData){
		Map<String,Object> map = new HashMap<>();
		map.put("title",moduleData.ModuleName);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("reddot_type",moduleData.TabType);
			jsonObject.put("reddot_text",moduleData.Content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		map.put("custom",jsonObject);
		String pageInfoKey = AppUtil.generatePageInfoKey(mContext);
		Statistics.getChannel("cbg").writeModelClick(pageInfoKey, "home_home_function_tap", map, "c_8x7udnff");
	}
	
	/**
	 * Stored in the view tag so that recycled cells skip findViewById.
	 */
	class ViewHolder {
		private RelativeLayout rlItemCommonEnrance;
		private BadgeView bvItemCommonEnranceRed;
		private ImageView ivItemCommonEnrancePicture;
		private TextView tvItemCommonEnranceTitle;
	}
}
