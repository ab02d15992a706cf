/*
 * Lists per-module sound switches fetched from the server and saves the user's choices on leaving.
 * onCreate starts the status request, and its reply fills SettingAdapter, whose getView records
 * each switched-off module's ModuleType in offSettingList and lets its switch toggle that
 * membership. Back is intercepted while isChanged is set: the off list is posted, and the screen
 * closes only after the save succeeds or the user declines the retry prompt.
 */
package com.dianping.merchant.main.activity.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.push.pushservice.Push;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.CollectionUtils;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;

import java.util.ArrayList;

public class SoundSettingActivity extends MerchantActivity{
	TableView settingTable;
	MApiRequest getSettingStatusReq,updateSettingStatusReq;
	/**
	 * Holds the ModuleType of each switched-off module as a string; this is the only state sent on
	 * save, so a module absent from it counts as on.
	 */
	ArrayList<String> offSettingList=new ArrayList<String>();
	boolean isChanged;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		loadSettingStatus();
	}

	private void initView() {
		settingTable=(TableView)findViewById(R.id.setting_table);
	}

	@Override
	protected void onSetContentView() {
		// Reuses the notification settings layout, which must contain setting_table.
		setContentView(R.layout.notification_setting_activity);
	}

	void loadSettingStatus(){
		getSettingStatusReq = mapiPost(
				"http://api.merchant.example/merchant/common/getsoundstatusnew.mp",
				this, CacheType.CRITICAL,
				"edper",accountService().edper(),
				"pushtoken", Push.getToken(this));
		mapiService().exec(getSettingStatusReq, this);
		showProgressDialog();
	}

	//更新语音设置状态
	void updateSettingStatus(){
		String moduleTypes=CollectionUtils.toStr(offSettingList, ",");
		// An empty list is sent as -1 instead of an empty value; with modules 2 and 5 off, the
		// comma-joined string is 2,5.
		if(TextUtils.isEmpty(moduleTypes))moduleTypes="-1";
		updateSettingStatusReq= mapiPost(
				"http://api.merchant.example/merchant/common/setsoundstatusnew.mp",
				this, CacheType.DISABLED,
				"edper", accountService().edper(),
				"moduletypes", moduleTypes, "pushtoken", Push.getToken(this));
		mapiService().exec(updateSettingStatusReq, this);
		showProgressDialog("正在保存设置...");
	}

	//如果进行过修改，立即发起保存请求，暂不返回
	@Override
	public boolean canBack() {
		if(isChanged){
			updateSettingStatus();
			// Returning false blocks the back press; onRequestFinish calls finish once the save
			// request succeeds.
			return false;
		}
		return true;
	}

	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		// Dismissed for either request, since both show a progress dialog before executing.
		dismissProgressDialog();
		// Requests are matched by identity against the stored fields; the List array of the load
		// reply feeds a new adapter.
		if(request == getSettingStatusReq){
			SettingAdapter adapter=new SettingAdapter();
			DPObject result=(DPObject)response.result();
			adapter.setData(result.getArray("List"));
			settingTable.setAdapter(adapter);
		}else if(request == updateSettingStatusReq){
			finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		dismissProgressDialog();
		if(request == getSettingStatusReq){
			// A failed load only shows the server message, and the table stays empty.
			showShortToast(response.message().content());
		}else if(request == updateSettingStatusReq){
			// On save failure, confirming retries with the same off list and cancelling closes the
			// screen without saving.
			showAlert("提示","保存设置失败,是否重试？", "是的", "取消",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateSettingStatus();
				}
			},new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	class SettingAdapter extends BasicAdapter{
		private DPObject[] data;
		public void setData(DPObject[] data){
			this.data = data;
			// Clearing before the rows render lets getView rebuild the off list from the server
			// statuses.
			offSettingList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data != null?data.length:0;
		}

		@Override
		public DPObject getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			// The row id is the module's ModuleType.
			return getItem(position).getInt("ModuleType");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BasicSingleItem item = (BasicSingleItem) LayoutInflater.from(SoundSettingActivity.this)
					.inflate(R.layout.common_basic_single_item, parent, false);
			item.setTitle(getItem(position).getString("ModuleName"));
			item.setIndicator(R.drawable.switch_bg);
			// A selected indicator means the module is on, and the server status drives both the
			// switch and the off list.
			item.setIndicatorSelected(getItem(position).getBoolean("ModuleStatus"));
			if(getItem(position).getBoolean("ModuleStatus")){
				offSettingList.remove(String.valueOf(getItem(position).getInt("ModuleType")));
			}else{
				offSettingList.add(String.valueOf(getItem(position).getInt("ModuleType")));
			}
			item.getIndicator().setTag(getItem(position));
			item.getIndicator().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the row's DPObject, so ModuleType is read from it and not from
					// position; each tap flips the module's membership in the off list, marks the
					// screen changed and selects the switch when the module is no longer off.
					String moduleType=String.valueOf(((DPObject)v.getTag()).getInt("ModuleType"));
					boolean contains=offSettingList.contains(moduleType);
					if(!contains){
						offSettingList.add(moduleType);
					}else{
						offSettingList.remove(moduleType);
					}
					isChanged=true;
					v.setSelected(offSettingList.contains(moduleType)?false:true);
				}
			});
			return item;
		}
	};
}
