/*
 * Shows a list of sound-alert modules with on/off switches and saves the user's choices back to
 * the server. onCreate looks up the table and posts a status request; when it returns,
 * onRequestFinish builds a SettingAdapter from the response's "List" array. The adapter's rows and
 * switch clicks share offSettingList, the module types currently off, and any click sets
 * isChanged. On back, canBack sends that list if something changed, and the activity closes itself
 * once the save succeeds or the user cancels a retry.
 */
package com.dianping.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_jla_my_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.CollectionUtils;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;

public class SoundSettingActivity extends MerchantActivity {

	TableView settingTable;

	MApiRequest getSettingStatusReq;
	MApiRequest updateSettingStatusReq;

	/**
	 * Module types, as strings, whose switch is off; getView fills it from each row's
	 * ModuleStatus, switch clicks edit it, and updateSettingStatus sends it.
	 */
	ArrayList<String> offSettingList = new  ArrayList<String> ();
	/**
	 * Set by every switch click and never cleared here, so after the first toggle every back press
	 * starts a save.
	 */
	boolean isChanged ;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The table must be looked up before the response arrives, because onRequestFinish sets
		// its adapter.
		initView();
		loadSettingStatus();
	}
	
	private void initView() {
		settingTable = (TableView) findViewById(R.id.setting_table);
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.notification_setting_activity);
	}

	/**
	 * The response goes to onRequestFinish or onRequestFailed on this activity, which close the
	 * progress dialog.
	 */
	void loadSettingStatus() {
		getSettingStatusReq = mapiPost(this, "https://api.example/merchant/common/getsoundstatusnew.mp", "edper",
				accountService().edper(), "pushtoken", Push.getToken(this));
		mapiService().exec(getSettingStatusReq, this);
		showProgressDialog("数据加载中...");
	}

	void updateSettingStatus() {
		String types = CollectionUtils.toStr(offSettingList, ",");
		// With no module switched off the joined string is empty, so -1 is sent in its place.
		if (TextUtils.isEmpty(types) ) {
			types = "-1";
		}
		updateSettingStatusReq = mapiPost(this, "https://api.example/merchant/common/setsoundstatusnew.mp", "edper",
				accountService().edper(), "moduletypes", types, "pushtoken", Push.getToken(this));
		mapiService().exec(updateSettingStatusReq, this);
		showProgressDialog("正在保存设置...");
	}

	@Override
	public boolean canBack() {
		// With unsaved toggles this starts the save and returns false; the activity then closes
		// from onRequestFinish on success, or from the failure dialog's cancel button.
		if ( isChanged ) {
			updateSettingStatus();
			return false;
		}
		return true;
	}
	
	class SettingAdapter extends BasicAdapter {

		private DPObject[] data;

		public void setData(DPObject[] data) {
			this.data = data;
			// Cleared because getView rebuilds the list from the new rows' ModuleStatus values.
			offSettingList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data != null ? data.length : 0;
		}

		@Override
		public DPObject getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			// The server's ModuleType serves as the row id instead of the position.
			return getItem(position).getInt("ModuleType");
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is not reused, so each row gets
			// its own tag and click listener.
			BasicSingleItem itemView = (BasicSingleItem) LayoutInflater.from(SoundSettingActivity.this).inflate(R.layout.common_basic_single_item, parent,
					false);
			itemView.setTitle(getItem(position).getString("ModuleName"));
			itemView.setIndicator(R.drawable.switch_bg);
			itemView.setIndicatorSelected(getItem(position).getBoolean("ModuleStatus"));
			// An on module is removed from the off list and an off one added, so the list follows
			// the server state as rows are drawn.
			if ( getItem(position).getBoolean("ModuleStatus")) {
				offSettingList.remove(String.valueOf(getItem(position).getInt("ModuleType")));
			} else {
				offSettingList.add(String.valueOf(getItem(position).getInt("ModuleType")));
			}
			
			// The row's DPObject is stored on the switch so the click handler reads the module
			// type from the clicked view itself.
			itemView.getIndicator().setTag(getItem(position));
			itemView.getIndicator().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String moduleStype = String.valueOf(((DPObject)v.getTag()).getInt("ModuleType"));
					boolean isOff =  offSettingList.contains(moduleStype);
					// Toggles membership: for type 3 currently on (absent), one click adds "3" and
					// a second click removes it.
					if ( !isOff ) {
						offSettingList.add(moduleStype);
					} else {
						offSettingList.remove(moduleStype);
					}
					isChanged = true;
					// Selected means on, the opposite of being in the off list.
					v.setSelected(offSettingList.contains(moduleStype) ? false : true);
				}
			});
			return itemView;
		}

	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		dismissDialog();
		// Requests are told apart by reference, so only the latest request of each kind is
		// matched.
		if (request == getSettingStatusReq) {
			SettingAdapter adapter = new SettingAdapter();
			adapter.setData(((DPObject) response.result()).getArray("List"));
			settingTable.setAdapter(adapter);
		} else if (request == updateSettingStatusReq) {
			// The save succeeded; closing here completes the back press that canBack held.
			finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissDialog();
		if (request == getSettingStatusReq) {
			showShortToast(response.message().content());
		} else if (request == updateSettingStatusReq) {
			// Yes resends the current off list; cancel closes the screen without saving.
			showSimpleAlertDialog("提示", "保存设置失败,是否重试？", "是的", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateSettingStatus();
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}
}
