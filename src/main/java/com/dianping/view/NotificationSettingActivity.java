/*
 * Shows one switch row per push-notification module and keeps a list of the module types that are
 * switched off. onCreate builds the presenter, finds the table and asks for the current status,
 * and showData installs a new adapter for each result. The adapter's rows and switch listeners
 * share offSettingList and isChanged with the activity. After any change, canBack sends the off
 * list to the presenter instead of leaving, and endAct is the call that finishes the page.
 */
package com.dianping.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dppos.R;
import com.dianping.model.PushStatus;
import com.dianping.model.PushStatusList;
import com.dianping.mvp.IPresenter;
import com.dianping.presenter.NotificationSettingPresenter;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.widget.SwitchView;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

/**
 * 通知提醒设置页
 */
public class NotificationSettingActivity extends MerchantActivity implements NotificationSettingContract.View {

    TableView settingTable;
    NotificationSettingContract.Presenter presenter;
    MApiRequest getSettingStatusReq, updateSettingStatusReq;
    /**
     * Set by any switch flip. Once true, rows are drawn from offSettingList rather than the loaded
     * status, and back sends the list instead of leaving.
     */
    boolean isChanged;
    /**
     * Module types, as decimal strings, whose notifications are off. This is the list
     * updateSettingStatus receives.
     */
    ArrayList<String> offSettingList = new ArrayList<>();

    static {
        b.a("240431fb5addcb881aae34ae55553827");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        presenter = new NotificationSettingPresenter(this);
        // initView runs before the load so settingTable is found before showData can use it.
        initView();
        presenter.loadSettingStatus();
    }


    private void initView() {
        settingTable = (TableView) findViewById(R.id.setting_table);
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.notification_setting_activity));
    }


    @Override
    public boolean canBack() {
        // Returning false keeps the page open while the changed list is sent. With no change, back
        // proceeds as usual.
        if (isChanged) {
            presenter.updateSettingStatus(offSettingList);
            return false;
        }
        return true;
    }


    @Override
    public void showData(PushStatusList pushStatusList) {
        // setData clears offSettingList, so the list is rebuilt from the loaded status as rows are
        // drawn.
        SettingAdapter adapter = new SettingAdapter();
        adapter.setData(pushStatusList.list);
        settingTable.setAdapter(adapter);
    }

    @Override
    public void endAct() {
        finish();
    }

    @Override
    public void onDestroy() {
        // The presenter is released before the activity's own teardown.
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void setPresenter(IPresenter... presenter) {

    }

    class SettingAdapter extends BasicAdapter {

        private PushStatus[] data;


        /**
         * Replaces the rows and drops off-list entries from any earlier result. A null array gives
         * an empty table because getCount returns 0.
         */
        public void setData(PushStatus[] data) {
            this.data = data;
            offSettingList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data != null ? data.length : 0;
        }

        @Override
        public PushStatus getItem(int position) {
            return data[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the module type.
            return getItem(position).moduleType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is not reused, so each listener is
            // bound to its own switch.
            SingleTitleItemWithSwitch view = new SingleTitleItemWithSwitch(NotificationSettingActivity.this);

            view.setTitleText(getItem(position).moduleName);
            String rowModuleType = String.valueOf(getItem(position).moduleType);
            // Example: after the user turns module 3 off, "3" is in the list, so a redrawn row for
            // module 3 shows off even though its loaded moduleStatus is true.
            view.getSwitchView().setOpened(isChanged ? !offSettingList.contains(rowModuleType)
                    : getItem(position).moduleStatus);

            // Until the user changes a module, keeps the off list in line with the loaded status:
            // an on row removes its type and an off row adds it once.
            if (!isChanged) {
                if (getItem(position).moduleStatus) {
                    offSettingList.remove(rowModuleType);
                } else if (!offSettingList.contains(rowModuleType)) {
                    offSettingList.add(rowModuleType);
                }
            }

            // The tag carries the row's PushStatus, so the listener reads the type from the switch
            // that fired.
            view.getSwitchView().setTag(getItem(position));
            view.getSwitchView().setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView switchView) {
                    // Each flip toggles the type's membership: an absent type is added and a
                    // present one is removed, whatever the direction. For example, loaded-off
                    // module 5 is already listed, so turning it on removes "5".
                    String moduleType = String.valueOf(((PushStatus) switchView.getTag()).moduleType);
                    if (!offSettingList.contains(moduleType)) {
                        offSettingList.add(moduleType);
                    } else {
                        offSettingList.remove(moduleType);
                    }
                    isChanged = true;
                    switchView.setOpened(true);
                }

                @Override
                public void toggleToOff(SwitchView switchView) {
                    // Uses the same membership toggle as toggleToOn, then shows the switch as off.
                    String moduleType = String.valueOf(((PushStatus) switchView.getTag()).moduleType);
                    if (!offSettingList.contains(moduleType)) {
                        offSettingList.add(moduleType);
                    } else {
                        offSettingList.remove(moduleType);
                    }
                    isChanged = true;
                    switchView.setOpened(false);
                }
            });
            return view;
        }


    }
}
