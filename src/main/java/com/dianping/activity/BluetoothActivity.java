/*
 * Lets the user pick a Bluetooth device from two lists, devices already paired with the phone and
 * devices found by a search, and closes once the pick is usable. onCreate registers
 * bluetoothReceiver for found, discovery-finished, bond-state and adapter-state broadcasts;
 * initView then wires both lists to MerBluetoothAdapter instances and starts a search. Choosing a
 * row stores the device through BluetoothUtils.setSelectedDevice and calls deviceSwitch.
 * deviceSwitch finishes unless the device is unpaired, in which case a dialog offers the system
 * Bluetooth settings. When pairing there completes, the bond broadcast sets deviceBonded, and the
 * next onResume finishes the activity.
 */
package com.dianping.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.widget.MeasuredListView;
import com.dianping.dppos.R;
import com.dianping.entity.MerBluetoothAdapter;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.CollectionUtils;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class BluetoothActivity extends MerchantActivity implements View.OnClickListener, MerBluetoothAdapter.DeviceSwitchListener {

    /**
     * Request codes for the enable-Bluetooth prompt. onActivityResult redraws for this one, raised
     * from onResume, and starts a search for REQUEST_ENABLE_SEARCH, raised by the scan button.
     */
    private final int REQUEST_ENABLE_BT = 0x321;

    private final int REQUEST_ENABLE_SEARCH = 0x432;

    private View bondedView;

    private MerBluetoothAdapter bondedAdapter;

    /**
     * The same list objects given to the adapters in initView are later cleared and refilled in
     * place, followed by notifyDataSetChanged.
     */
    private ArrayList<BluetoothDevice> bondedList;

    private MeasuredListView bondedListView;

    private MerBluetoothAdapter foundAdapter;

    private MeasuredListView foundListView;

    private ArrayList<BluetoothDevice> foundList;

    private View foundView;

    private View tipsView;

    /**
     * Set when the selected device finishes pairing; the next onResume then closes the activity.
     */
    private boolean deviceBonded = false;

    /**
     * Limits the enable prompt to once until Bluetooth turns off again, so declining it does not
     * bring it back on every resume.
     */
    private boolean enableBTWhenResume = false;

    /**
     * The title shown before any search; restored when a search finishes.
     */
    private CharSequence defaultTitle;

    static {
        b.a("1f7eea0bf36dba5a906468c359bedb59");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(b.a(R.layout.activity_bluetooth));

        BroadcastUtils.registerActions(this, bluetoothReceiver, BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothAdapter.ACTION_STATE_CHANGED);
        // Captured before initView, whose search changes the title; the discovery-finished
        // broadcast restores it.
        defaultTitle = getTitle();
        initView();
    }

    private void initView() {
        bondedView = findViewById(R.id.bondedLayout);
        foundView = findViewById(R.id.foundLayout);
        tipsView = findViewById(R.id.tipsText);

        // The tip starts hidden when the selected device is already paired; invalidateView decides
        // its visibility again later.
        if (BluetoothUtils.isSelectedDeviceBonded()) {
            tipsView.setVisibility(View.GONE);
        }

        bondedListView = (MeasuredListView) findViewById(R.id.bondedList);
        bondedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BluetoothUtils.setSelectedDevice(bondedList.get(i));
                deviceSwitch();
            }
        });

        foundListView = (MeasuredListView) findViewById(R.id.foundList);
        foundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                BluetoothUtils.setSelectedDevice(foundList.get(i));
                deviceSwitch();
            }
        });

        bondedList = new ArrayList<BluetoothDevice>();
        foundList = new ArrayList<BluetoothDevice>();
        bondedAdapter = new MerBluetoothAdapter(this, bondedList);
        bondedAdapter.setDeviceSwitchListener(this);
        foundAdapter = new MerBluetoothAdapter(this, foundList);
        foundAdapter.setDeviceSwitchListener(this);

        bondedListView.setAdapter(bondedAdapter);
        foundListView.setAdapter(foundAdapter);

        startDiscoveryDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by newBondedDevice while the user was away pairing, so the activity finishes and
        // skips the redraw.
        if (deviceBonded) {
            finish();
            return;
        }

        if (BluetoothUtils.isBluetoothEnabled())
            invalidateView();
        else if (!enableBTWhenResume) {
            enableBTWhenResume = true;
            enableBluetooth(REQUEST_ENABLE_BT);
        }
    }

    private void invalidateView() {
        // 已配对列表
        bondedList.clear();
        // The paired list is rebuilt from the system on each call rather than kept from
        // broadcasts.
        bondedList.addAll(BluetoothUtils.getBondedDevices());
        if (CollectionUtils.isEmpty(bondedList))
            bondedView.setVisibility(View.GONE);
        else {
            bondedView.setVisibility(View.VISIBLE);
            bondedAdapter.notifyDataSetChanged();
        }

        // 未配对列表
        foundList.removeAll(bondedList);
        if (CollectionUtils.isEmpty(foundList))
            foundView.setVisibility(View.GONE);
        else
            foundView.setVisibility(View.VISIBLE);
        // Notified even when the section is hidden, so the adapter reflects the removals.
        foundAdapter.notifyDataSetChanged();

        // The tip shows only when both lists are empty.
        if (CollectionUtils.isEmpty(bondedList) && CollectionUtils.isEmpty(foundList))
            tipsView.setVisibility(View.VISIBLE);
        else
            tipsView.setVisibility(View.GONE);
    }

    protected void newFoundedDevice(BluetoothDevice device) {
        // A device goes into foundList only when findDevice returns null for both lists.
        if (BluetoothUtils.findDevice(foundList, device) == null && BluetoothUtils.findDevice(bondedList, device) == null) {
            foundList.add(device);
            invalidateView();
        }
    }

    protected void newBondedDevice(BluetoothDevice device) {
        // 配对完成之后自动跳回
        BluetoothDevice curDevice = BluetoothUtils.getSelectedDevice(this);
        // Only a BOND_BONDED change for the device whose address matches the selected one counts.
        // Any other bond change, such as BOND_BONDING or a change for another device, clears
        // deviceBonded.
        if (curDevice != null && device.getBondState() == BluetoothDevice.BOND_BONDED && curDevice.getAddress().equals(device.getAddress())) {
            BluetoothUtils.setSelectedDevice(device);
            deviceBonded = true;
        } else
            deviceBonded = false;

        invalidateView();
    }

    protected void startDiscoveryDevices() {
        // The title changes to the searching text only when BluetoothUtils.startDiscovery returns
        // true.
        if (BluetoothUtils.startDiscovery())
            setTitle("设备搜索中...");
    }

    protected void bluetoothStateChanged(int state) {
        switch (state) {
            // Turning on redraws and searches again. Turning off empties both lists, clears the
            // selection and re-arms the one-time enable prompt for the next resume.
            case BluetoothAdapter.STATE_ON:
                invalidateView();
                startDiscoveryDevices();
                break;
            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:
                foundList.clear();
                bondedList.clear();
                BluetoothUtils.setSelectedDevice(null);
                enableBTWhenResume = false;
                invalidateView();
                break;
        }
    }

    protected void enableBluetooth(int request_code) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(intent, request_code);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.scanButton) {
            if (!BluetoothUtils.isBluetoothEnabled()) {
                enableBluetooth(REQUEST_ENABLE_SEARCH);
                return;
            }

            startDiscoveryDevices();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declined prompts are ignored, so the screen keeps its current state.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case REQUEST_ENABLE_BT: // 初始化时启动蓝牙的回应
                    invalidateView();
                    break;
                case REQUEST_ENABLE_SEARCH: // 开始搜索时启动蓝牙的回应
                    startDiscoveryDevices();
                    break;
            }
    }

    private void showBondDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String prefix = "本机与设备\"";
        // The message names the currently selected device, which is the unpaired one that led
        // deviceSwitch here.
        final String device = BluetoothUtils.getDeviceName(BluetoothUtils.getSelectedDevice(this));
        final String postfix = "\"的蓝牙没有配对，无法打印，请先去设置页面配对";
        builder.setMessage(prefix + device + postfix);
        builder.setTitle("提示");

        builder.setPositiveButton("配对", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }

        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    @Override
    protected void onDestroy() {
        // Stops any running search and unregisters the receiver registered in onCreate before the
        // base class tears down.
        BluetoothUtils.cancelDiscovery();
        super.unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) {
                // 搜索到新设备
                BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                newFoundedDevice(d);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                // 设备搜索完成
                showToast("搜索完成");
                setTitle(defaultTitle);
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                // 与某个设备配对的状态发生改变
                BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                newBondedDevice(d);
            } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // 蓝牙本身的状态发生改变
                bluetoothStateChanged((intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)));
            }
        }
    };

    @Override
    public void deviceSwitch() {
        bondedAdapter.notifyDataSetChanged();
        foundAdapter.notifyDataSetChanged();

        // Finishes when nothing is selected or the bond state is BOND_BONDING or BOND_BONDED; only
        // BOND_NONE leads to the pairing dialog.
        if (BluetoothUtils.getSelectedDevice(this) == null || BluetoothUtils.getSelectedDevice(this).getBondState() != BluetoothDevice.BOND_NONE) {
            finish();
        } else {
            showBondDialog();
        }
    }
}
