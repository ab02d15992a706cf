/*
 * Backs a list of Bluetooth devices. Each row shows the device's display name and a radio button
 * that is checked only for the bonded device matching the saved selection. The adapter keeps the
 * caller's list by reference and reads the selection from BluetoothUtils on every bind, so a
 * refresh picks up changes to either.
 */
package com.dianping.entity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.StringUtils3;
import com.meituan.android.paladin.PaladinResources;

import java.util.ArrayList;

public class MerBluetoothAdapter extends BaseAdapter {

    static {
        PaladinResources.register("ca40d32677d295a0f01a1378a97648c0");
    }

    private Context context;
    private DeviceSwitchListener deviceSwitchListener;
    /**
     * Shared with the caller. getCount reports zero when StringUtils3.isEmpty says this list is
     * empty, and its size otherwise.
     */
    private ArrayList<BluetoothDevice> deviceArrayList;

    public MerBluetoothAdapter(Context context, ArrayList<BluetoothDevice> deviceArrayList) {
        this.context = context;
        this.deviceArrayList = deviceArrayList;
    }

    @Override
    public int getCount() {
        return StringUtils3.isEmpty(deviceArrayList) ? 0 : deviceArrayList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return deviceArrayList.get(position);
    }

    /**
     * Kept in the row view's tag, so a recycled row reuses its looked-up children instead of
     * calling findViewById again.
     */
    class ViewHolder {
        public TextView deviceNameText;
        public RadioButton deviceButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = LayoutInflater.from(context).inflate(PaladinResources.resolveId(R.layout.item_bluetooth), parent, false);
            viewHolder = new ViewHolder();

            viewHolder.deviceNameText = (TextView) convertView.findViewById(R.id.deviceName);
            viewHolder.deviceButton = (RadioButton) convertView.findViewById(R.id.deviceButton);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = deviceArrayList.get(position);

        viewHolder.deviceNameText.setText(BluetoothUtils.getDeviceName(device));

        BluetoothDevice selectedDevice = BluetoothUtils.getSelectedDevice(context);
        boolean selected = false;
        // No row is checked while the saved device is not bonded. Otherwise a row is checked only
        // when its own device is bonded and its address equals the saved device's address: a
        // matching bonded address gives true, and a different address leaves false.
        if (!BluetoothUtils.isSelectedDeviceBonded()) {
            selected = false;
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDED
                && selectedDevice.getAddress().equals(device.getAddress())) {
            selected = true;
        }
        // Set on every bind, because a recycled row would otherwise keep the checked state of the
        // device it showed before.
        viewHolder.deviceButton.setChecked(selected);
        // Replaces any position left on a recycled row's button with this row's position.
        viewHolder.deviceButton.setTag(position);

        return convertView;
    }

    public void setDeviceSwitchListener(DeviceSwitchListener deviceSwitchListener) {
        this.deviceSwitchListener = deviceSwitchListener;
    }

    public interface DeviceSwitchListener {
        void deviceSwitch();
    }
}
