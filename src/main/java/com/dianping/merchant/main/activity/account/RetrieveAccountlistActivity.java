/*
 * Lists the merchant accounts tied to a phone number and sends a chosen account's password to that
 * phone. The list is loaded through the adapter's loadNextData, which posts a query with the
 * phone, country code and start offset. Each result or error message is appended to the adapter.
 * Tapping a ShopAccountShopInfo row asks for confirmation, then posts the send request. On success
 * the login screen opens and this screen returns OK.
 */
package com.dianping.merchant.main.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.utils.AppNavigator;
import com.dianping.utils.DPObjectUtils;
import com.dianping.utils.StringUtils2;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.view.BaseDPAdapter;
import com.meituan.android.paladin.b;

public class RetrieveAccountlistActivity extends BasePtrListActivity implements OnItemClickListener{

	/**
	 * Each request field is non-null only while its request is in flight; the callbacks match
	 * responses by reference and clear the matched field.
	 */
	MApiRequestSpec getAccountlistReq;
    MApiRequestSpec retrieveReq;

    AccountListAdapter adapter;

    TextView point;

    String phone;
    String countryCode;

    static {
        b.a("990986620e7bdf2eef14dc613e93ef4c");
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        initView();
        // Pull-to-refresh is off, and the only list query is issued from the adapter's
        // loadNextData.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new AccountListAdapter();
        listView.setAdapter(adapter);

        phone = getIntent().getStringExtra("phone");
        countryCode = getIntent().getStringExtra("countrycode");
        // Without a phone the screen finishes. Otherwise, the prompt names the phone that will
        // receive the password.
        if(!StringUtils2.isNotEmpty(phone)) {
            showShortToast("缺少必要参数");
            finish();
        } else {
            point.setText("请选择账号，新密码将发送至手机" + phone);
        }
	}

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.retrieve_accountlist_activity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from any screen launched from here closes this one with OK as well.
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            finish();
        }
    };
	private void initView() {
		point = (TextView) findViewById(R.id.point);
        PullToRefreshListView list = (PullToRefreshListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
	}

	/**
	 * start is the paging offset handed over by the adapter and posted as decimal text, for
	 * example 20 becomes "20".
	 */
	private void getAccountlistReqList(int start) {
		getAccountlistReq = mapiPost("https://apie.merchant.example/mapi/queryaccountbymobile.mp",this,"phoneno",phone,"intercode",countryCode,"start","" + start);
		mapiService().exec(getAccountlistReq, this);
	}

    private void retrieve(final DPObject shopAccount) {
        // ShopAccountId is read as a string here. The progress dialog lets a cancel abort the
        // send.
        retrieveReq = mapiPost("https://apie.merchant.example/mapi/sendpwdmsg.mp",this,"shopaccountid",shopAccount.getString("ShopAccountId"),"intercode",countryCode,"phoneno",phone);
        mapiService().exec(retrieveReq, this);
        showProgressDialog("正在发送账号密码...");
    }


	@Override
	public void onRequestFinish(MApiRequestSpec request, MApiResponse response) {
        // A list page goes whole to appendList with no error message, and the adapter unpacks it.
        // A send success shows the server's Content message, opens the login screen and returns
        // OK.
        dismissDialog();
		if(request == getAccountlistReq){
			DPObject result = (DPObject) response.result();
			adapter.appendList(result, null);
			getAccountlistReq = null;
		} else if(request == retrieveReq) {
            DPObject info = (DPObject) response.result();
            showShortToast(info.getString("Content"));
			retrieveReq = null;
            AppNavigator.openLoginByEnv(this);
            setResult(RESULT_OK);
            finish();
		}
	}

	@Override
	public void onRequestFailed(MApiRequestSpec request, MApiResponse response) {
        dismissDialog();
		// A failed list load passes the server message to appendList instead of showing a toast,
		// so the adapter receives it; a failed send only shows a toast.
		if(request == getAccountlistReq){
            getAccountlistReq = null;
            adapter.appendList(null, response.getMsg().content());
		} else if(request == retrieveReq) {
            retrieveReq = null;
            showShortToast(response.getMsg().content());
        }
	}

    @Override
    public void onProgressDialogCancel() {
        // Aborts at most one request, checking the list query before the send.
        if(getAccountlistReq != null) {
            mapiService().abort(getAccountlistReq, this, true);
            getAccountlistReq = null;
        } else if(retrieveReq != null) {
            mapiService().abort(retrieveReq, this, true);
            retrieveReq = null;
        }
    }

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        Object items = parent.getItemAtPosition(position);
        // Only ShopAccountShopInfo objects react to a tap; any other row is ignored.
        if(DPObjectUtils.isDPObjectOf(items, "ShopAccountShopInfo")) {
            DPObject shopAccount = (DPObject) items;
            chooseFinish(shopAccount);
        }
	}

    /**
     * Confirm dismisses the dialog and calls retrieve. Cancel only dismisses it, so no password is
     * sent.
     */
    private void chooseFinish(final DPObject shopAccount) {
        showSimpleAlertDialog("提示", "确定要将账号" + shopAccount.getString("AccountName") + "的密码发送至手机" + phone + "吗？", "确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                retrieve(shopAccount);
            }
        }, "取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Renders each account row and forwards paging requests to getAccountlistReqList with the
     * offset it receives.
     */
    class AccountListAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder = null;
            // Rows are recycled with a ViewHolder2 stored as the view tag, so the view lookups run
            // only when a new row is inflated.
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(b.a(R.layout.account_list_item), parent, false);
                holder = new ViewHolder2();
                holder.shopNameView = (TextView) convertView.findViewById(R.id.shopname_textview);
                holder.accountNameView = (TextView) convertView.findViewById(R.id.accountname_textview);
                holder.accountTypeView = (TextView) convertView.findViewById(R.id.accounttype_textview);
                holder.modulesLayout = (LinearLayout) convertView.findViewById(R.id.accounttype_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            DPObject item = (DPObject) this.getItem(position);

            String shopName  = item.getString("ShopName");
            String accountName = item.getString("AccountName");
            String accountType = item.getString("UserTypeStr");
            int[] modules = item.getIntArray("Modules");


            // Cleared first because a recycled row still holds the icons of the item it showed
            // before.
            holder.modulesLayout.removeAllViews();

                // Each module code adds one 40x40-pixel icon with 5-pixel margins. Code 2 shows
                // ding, code 4 shows tuan, and any other code adds nothing. For example, [4, 7, 2]
                // gives two icons, tuan then ding.
                for (int i = 0; i < modules.length; i++) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
                    params.setMargins(5, 5, 5, 5);
                    ImageView imageView = new ImageView(RetrieveAccountlistActivity.this);
                    imageView.setLayoutParams(params);
                    switch (modules[i]) {
                        case 2:
                            imageView.setBackgroundResource(b.a(R.drawable.ding));
                            holder.modulesLayout.addView(imageView);
                            break;
                        case 4:
                            imageView.setBackgroundResource(b.a(R.drawable.tuan));
                            holder.modulesLayout.addView(imageView);
                            break;
                        default:
                            break;
                    }
                }
            holder.shopNameView.setText(shopName);
            holder.accountNameView.setText(accountName);
            holder.accountTypeView.setText(accountType);

            return convertView;
        }

        @Override
        public void loadNextData(int start) {
            getAccountlistReqList(start);
        }

        /**
         * Holds a row's views so getDPItemView can reuse them without repeated lookups.
         */
        public class ViewHolder2 {
            public TextView shopNameView;
            public TextView accountNameView;
            public TextView accountTypeView;
            private LinearLayout modulesLayout;

        }

    }

}
