/*
 * Shows the privilege modules for one managed shop account as a stack of PrivilegeGroupView
 * groups, and hands the selections back when the user leaves. onCreate reads three launch
 * parameters and then sends a single findbindprivileges request. The response's list builds the
 * group views, which are kept in both contentLayout and privlegeViews. canBack walks privlegeViews
 * to produce the module names and function ids returned in the result Intent.
 */
package com.dianping.merchant.main.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.widget.PrivilegeGroupView;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class PrivilegeListActivity extends MerchantActivity{

	private LinearLayout contentLayout;
	private ArrayList<PrivilegeGroupView> privlegeViews = new ArrayList<PrivilegeGroupView>();
	private MApiRequest findbindprivilegesReq;
	/**
	 * May be null; then both the shop id and the current account id are sent as "0".
	 */
	private DPObject dpManagedShopAccountDo;
	/**
	 * When true, each group is filled with defaultFunctionIds as its preset selection; otherwise
	 * setData gets only the function list.
	 */
	private boolean ifFuntionModified;
	private String defaultFunctionIds;
	
	static {
		b.a("8c8a30acfa9686ae1671d21f984ed773");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dpManagedShopAccountDo = getDPObjectParam("managedshopaccountdo");
		defaultFunctionIds = getStringParam("functionids");
		ifFuntionModified = getBooleanParam("iffuntionmodified");
		initView();
		findBindPrivilege();
	}
	
	private void initView(){
		contentLayout = (LinearLayout) findViewById(R.id.content);
	}
	
	@Override
	protected void onSetContentView() {
		setContentView(b.a(R.layout.privilege_list_activity));
	}
	
	private void findBindPrivilege(){
		// Ids are turned into strings with + "", because the parameters are passed as strings.
		findbindprivilegesReq = mapiPost("https://merchant-api.example/mapi/findbindprivileges.mp", this,
					"edper", accountService().edper(), 
					"shopid", dpManagedShopAccountDo == null ? "0" : dpManagedShopAccountDo.getInt("ShopId") + "", 
					"currentaccountid",dpManagedShopAccountDo == null ? "0" : dpManagedShopAccountDo.getInt("AccountId") + "");
		mapiService().exec(findbindprivilegesReq, this);
		showProgressDialog("请稍候...");
	}
	
	@Override
	public void onRequestFinish(MApiRequest request, MApiResponse response) {
		if(request == findbindprivilegesReq){
			dismissDialog();
			DPObject dpObject = (DPObject) response.result();
			// The result's "List" array drives the whole layout; a null array leaves the screen as
			// it was.
			setPrivilege(dpObject.getArray("List"));
		}
	}
	
	@Override
	public void onRequestFailed(MApiRequest request, MApiResponse response) {
		if(request == findbindprivilegesReq){
			dismissDialog();
			showShortToast(response.message().content());
		}
	}
	
	private void setPrivilege(DPObject[] list){
		if(list == null)
			return;
		// The layout and privlegeViews are cleared together, so privlegeViews always matches the
		// groups on screen.
		contentLayout.removeAllViews();
		privlegeViews.clear();
		for(DPObject dpo : list){
			PrivilegeGroupView groupView = new PrivilegeGroupView(this);
			groupView.setGroupName(dpo.getString("ModuleName"));
			DPObject functionInfoDo = dpo.getObject("FunctionInfoDoList");
			// A module without FunctionInfoDoList is still added, showing only its name.
			if(functionInfoDo != null){
				if(ifFuntionModified)
					groupView.setData(functionInfoDo.getArray("FunctionInfoDoList"), defaultFunctionIds);
				else
					groupView.setData(functionInfoDo.getArray("FunctionInfoDoList"));
			}
			contentLayout.addView(groupView);
			privlegeViews.add(groupView);
		}
	}
	
	@Override
	public boolean canBack() {
		// Builds two comma-joined lists in group order, skipping groups whose getPrivileges is
		// empty. For example, groups A with "1,2", B with nothing and C with "5" give modulename
		// "A,C" and functionids "1,2,5". Despite its name, moduleIDs holds group names.
		StringBuffer moduleIDs = new StringBuffer();
		StringBuffer functionIds = new StringBuffer();
		for(PrivilegeGroupView view : privlegeViews){
			if(!TextUtils.isEmpty(view.getPrivileges())){
				if(moduleIDs.length() > 0)
					moduleIDs.append(",");
				moduleIDs.append(view.groupName());
				if(functionIds.length() > 0)
					functionIds.append(",");
				functionIds.append(view.getPrivileges());
			}
		}
		
		Intent data = new Intent();
		data.putExtra("modulename", moduleIDs.toString());
		data.putExtra("functionids", functionIds.toString());
		// RESULT_OK is set on every back, with empty strings when no group has a selection.
		setResult(RESULT_OK, data);
		return true;
	}
	
}
