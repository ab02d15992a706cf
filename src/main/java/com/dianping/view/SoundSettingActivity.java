/*
 * Sound settings screen with a master switch above a table of per-module switches. onCreate asks
 * the presenter for both module status and master status. Results come back through showData,
 * which fills the table, and refreshAllSoundsSettingStatus, which sets the master switch and table
 * visibility. Master switch flips go straight to the presenter. Module flips are collected in
 * offSettingList and sent from canBack when the user leaves.
 */
package com.dianping.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.model.PushStatus;
import com.dianping.model.SoundStatusList;
import com.dianping.mvp.IPresenter;
import com.dianping.presenter.SoundSettingPresenter;
import com.dianping.widget.DoubleTitleItemWithSwitch;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.widget.SwitchView;
import com.dianping.widget.TableView;
import com.dianping.widget.view.BasicAdapter;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class SoundSettingActivity extends MerchantActivity implements SoundSettingContract.View{
    SoundSettingContract.Presenter presenter;
    TableView settingTable;
    DoubleTitleItemWithSwitch allSoundsSwitch;
    /**
     * Set by any module flip, and makes back send offSettingList instead of leaving.
     */
    boolean isChanged;
    /**
     * Module types, as decimal strings, that are switched off. It is shared by the adapter's rows
     * and listeners.
     */
    ArrayList<String> offSettingList = new ArrayList<>();

    static {
        b.a("c52bd102f3379d65309aa6c78fbed240");
    }

    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        presenter = new SoundSettingPresenter(this);
        initView();
        // Both loads are requested in this order. Their results arrive separately through showData
        // and refreshAllSoundsSettingStatus.
        presenter.loadSettingStatus();
        presenter.getAllSoundsStatus();
    }

    private void initView() {
        settingTable = (TableView) findViewById(R.id.sound_setting_table);
        allSoundsSwitch = (DoubleTitleItemWithSwitch) findViewById(R.id.all_sound_switch);
        // The flag sent is the inverse of the switch position: turning the switch on sends false,
        // and turning it off sends true.
        allSoundsSwitch.getSwitchView().setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                presenter.updateAllSoundsStatus(false);
            }

            @Override
            public void toggleToOff(SwitchView view) {
                presenter.updateAllSoundsStatus(true);
            }
        });
    }

    @Override
    protected void onSetContentView() {
        setContentView(b.a(R.layout.sound_setting_activity));
    }


    @Override
    public boolean canBack() {
        // Returning false keeps the page open while the changed list is sent.
        if (isChanged) {
            presenter.updateSettingStatus(offSettingList);
            return false;
        }
        return true;
    }

    @Override
    public void showData(SoundStatusList soundStatusList) {
        SettingAdapter adapter = new SettingAdapter();
        adapter.setData(soundStatusList.list);
        settingTable.setAdapter(adapter);

    }

    @Override
    public void endAct() {
        finish();
    }

    @Override
    public void refreshAllSoundsSettingStatus(Boolean isAllSoundsOpen){
        // Example: with isAllSoundsOpen true, the switch shows off and the table is visible. With
        // false, the switch shows on and the table is INVISIBLE, so it still takes up its space.
        allSoundsSwitch.getSwitchView().setOpened(!isAllSoundsOpen);
        settingTable.setVisibility(isAllSoundsOpen ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void setPresenter(IPresenter... presenter) {

    }

    class SettingAdapter extends BasicAdapter {
        private PushStatus[] data;

        //设置data源
        public void setData(PushStatus[] data) {
            // Clears the off list so it is rebuilt from the new rows as they are drawn. A null
            // array leaves the table empty.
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
            return getItem(position).moduleType;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SingleTitleItemWithSwitch view = new SingleTitleItemWithSwitch(SoundSettingActivity.this);

            view.setTitleText(getItem(position).moduleName);
            // The switch always starts from the loaded moduleStatus, not from offSettingList.
            view.getSwitchView().setOpened(getItem(position).moduleStatus);

            // This runs on every draw, including after a flip. ArrayList.remove drops one
            // occurrence, and add does not check whether the type is already listed.
            if (getItem(position).moduleStatus) {
                offSettingList.remove(String.valueOf(getItem(position).moduleType));
            } else {
                offSettingList.add(String.valueOf(getItem(position).moduleType));
            }

            // The tag carries the row's PushStatus so the listener can read its module type.
            view.getSwitchView().setTag(getItem(position));
            view.getSwitchView().setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(SwitchView switchView) {
                    // Each flip toggles membership: an absent type is added and a present one is
                    // removed, whatever the direction. The switch then shows the new position.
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
