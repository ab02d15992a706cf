/*
 * Backs a list of Bluetooth devices, one row per device, showing the device name and a radio
 * button. The button is checked only for the bonded device that BluetoothUtils reports as
 * selected. The adapter keeps the caller's list reference, so changes to that list show up on the
 * next view refresh.
 */
package com.dianping.merchant.main.entity;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.utils.BluetoothUtils;
import com.dianping.utils.CollectionUtils;

import java.util.ArrayList;

public class MerBluetoothAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BluetoothDevice> deviceArrayList;
    private DeviceSwitchListener deviceSwitchListener;

    public MerBluetoothAdapter(Context context, ArrayList<BluetoothDevice> deviceArrayList) {
        this.context = context;
        this.deviceArrayList = deviceArrayList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows, so getView is never asked for a position.
        return CollectionUtils.isEmpty(deviceArrayList) ? 0 : deviceArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are recycled. A new row is inflated and its views are cached in a ViewHolder tag,
        // and a recycled row reuses that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bluetooth, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.deviceNameText = (TextView) convertView.findViewById(R.id.deviceName);
            viewHolder.deviceButton = (RadioButton) convertView.findViewById(R.id.deviceButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BluetoothDevice device = deviceArrayList.get(position);
        viewHolder.deviceNameText.setText(BluetoothUtils.getBluetoothDeviceName(device));
        // Read again for every row, so the checked state follows whatever device BluetoothUtils
        // currently reports.
        BluetoothDevice selectDevice = BluetoothUtils.getBluetoothDevice(context);
        // The checks short-circuit in order, so the address comparison runs only when a device is
        // enabled and this row's device is bonded. For example, an unbonded device is never
        // checked, even if its address matches.
        viewHolder.deviceButton.setChecked(BluetoothUtils.ifHasEnableBluetoothDevice() && device.getBondState() == BluetoothDevice.BOND_BONDED && selectDevice.getAddress().equals(device.getAddress()));
        // Stores the row position on the button, so code that reads the tag can map the button
        // back to an index in deviceArrayList.
        viewHolder.deviceButton.setTag(position);
        return convertView;
    }

    public void setDeviceSwitchListener(DeviceSwitchListener deviceSwitchListener) {
        this.deviceSwitchListener = deviceSwitchListener;
    }

    class ViewHolder {
        public TextView deviceNameText;
        public RadioButton deviceButton;
    }

    public interface DeviceSwitchListener {
        void deviceSwitch();
    }
}
