/*
 * Loads per-module push notification switches for this device's push token, shows one switch row
 * per module and saves the modules the user turned off. The fetch result fills a SettingAdapter.
 * While nothing has been toggled, binding each row copies the server status into offSettingList,
 * the shared list of switched-off module type strings. Tapping a switch flips its module in that
 * list and sets isChanged. Once anything has changed, canBack sends the list as a comma-separated
 * string instead of closing. The activity then finishes only after the save succeeds or the user
 * declines a retry.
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

/**
 * 通知设置
 *
 */
public class NotificationSettingActivity extends MerchantActivity {

    TableView settingTable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    MApiRequest getSettingStatusReq;

    void loadSettingStatus() {
        getSettingStatusReq = mapiPost("http://api.merchant.example/merchant/common/getpushstatusnew.mp", this,
                CacheType.CRITICAL, "edper", accountService().edper(), "pushtoken", Push.getToken(this));
        mapiService().exec(getSettingStatusReq, this);
        showProgressDialog();
    }

    MApiRequest updateSettingStatusReq;

    void updateSettingStatus() {
        // Joins the off list, e.g. ["2","5"] becomes "2,5"; when the joined text is empty, "-1" is
        // sent in its place.
        String types = CollectionUtils.toStr(offSettingList, ",");
        if (TextUtils.isEmpty(types)) {
            types = "-1";
        }
        updateSettingStatusReq = mapiPost("http://api.merchant.example/merchant/common/setpushstatusnew.mp", this,
                CacheType.DISABLED, "edper", accountService().edper(), "moduletypes", types,
                "pushtoken", Push.getToken(this));
        mapiService().exec(updateSettingStatusReq, this);
        showProgressDialog("正在保存设置...");
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Dismissed before matching because either request may own the dialog.
        dismissProgressDialog();
        if (request == getSettingStatusReq) {
            SettingAdapter adapter = new SettingAdapter();
            // setData clears offSettingList, so a reload rebuilds it from the rows as they are
            // bound.
            adapter.setData(((DPObject) response.result()).getArray("List"));
            settingTable.setAdapter(adapter);
        } else if (request == updateSettingStatusReq) {
            finish();
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        dismissProgressDialog();
        if (request == getSettingStatusReq) {
            showShortToast(response.message().content());
        } else if (request == updateSettingStatusReq) {
            // Retry re-sends the current off list; cancel closes the screen without saving.
            showAlert("提示", "保存设置失败,是否重试？", "是的", "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateSettingStatus();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
    }

    /**
     * Holds each module type turned off, as a string and at most once; it is the payload of the
     * save request.
     */
    ArrayList<String> offSettingList = new ArrayList<String>();
    /**
     * Set by the first tap and never cleared here; it switches row binding from server status to
     * offSettingList and makes canBack save.
     */
    boolean isChanged;

    @Override
    public boolean canBack() {
        // Returning false keeps the screen open; it closes from onRequestFinish once the save
        // succeeds.
        if (isChanged) {
            updateSettingStatus();
            return false;
        }
        return true;
    }

    class SettingAdapter extends BasicAdapter {

        private DPObject[] data;

        public void setData(DPObject[] data) {
            this.data = data;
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
            return getItem(position).getInt("ModuleType");
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row; convertView is not reused.
            BasicSingleItem itemView = (BasicSingleItem) LayoutInflater.from(NotificationSettingActivity.this).inflate(R.layout.common_basic_single_item, parent, false);
            itemView.setTitle(getItem(position).getString("ModuleName"));
            itemView.setIndicator(R.drawable.switch_bg);
            String moduleType = String.valueOf(getItem(position).getInt("ModuleType"));
            // Example: the server reports module 3 on, and the user taps it off, so "3" is in the
            // list and the row rebinds unselected.
            itemView.setIndicatorSelected(isChanged ? !offSettingList.contains(moduleType)
                    : getItem(position).getBoolean("ModuleStatus"));
            // Membership mirrors the server status each time the row is bound, until the user changes
            // a module. Remove and add keep at most one entry per module.
            if (!isChanged) {
                if (getItem(position).getBoolean("ModuleStatus")) {
                    offSettingList.remove(moduleType);
                } else if (!offSettingList.contains(moduleType)) {
                    offSettingList.add(moduleType);
                }
            }
            // The row's DPObject is stored on the switch's tag so the click handler reads the
            // module type from the tapped view rather than from a position.
            itemView.getIndicator().setTag(getItem(position));
            itemView.getIndicator().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isOff;
                    String moduleStype = String.valueOf(((DPObject) v.getTag()).getInt("ModuleType"));
                    // Toggle: absent means currently on, so the type is added and the module
                    // turned off; present means off, so it is removed.
                    if (!(isOff = offSettingList.contains(moduleStype))) {
                        offSettingList.add(moduleStype);
                    } else {
                        offSettingList.remove(moduleStype);
                    }
                    isChanged = true;
                    // Selected means on, i.e. the type is not in the off list.
                    v.setSelected(!offSettingList.contains(moduleStype));
                }
            });
            return itemView;
        }

    }

}
