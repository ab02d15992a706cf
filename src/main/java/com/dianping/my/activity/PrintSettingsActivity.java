/*
 * Settings screen for Bluetooth receipt printing. Printing is turned on or off with a switch, and
 * the copy-count stepper and test button are shown only while it is on. Other rows open a help
 * page and show the selected bonded printer. Stored values live in PrintSettings, and the switch
 * and count are redrawn from them. A receiver registered in onCreate and unregistered in onDestroy
 * follows Bluetooth adapter state and clears the selected device when the adapter turns off.
 * onResume reloads the copy count and device name, so changes made on the Bluetooth screen appear
 * on return.
 */
package com.dianping.my.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.printer.PrintResultListener;
import com.dianping.printer.Printer;
import com.dianping.printer.PrintManager;
import com.dianping.printer.PrintTask;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PrintSettings;
import com.dianping.widget.NumOperateButton;
import com.dianping.widget.SwitchView;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NewBasicSingleItem;
import com.meituan.android.paladin.b;

public class PrintSettingsActivity extends MerchantActivity implements View.OnClickListener {

    private SingleTitleItemWithSwitch printSwitchItem;
    private NumOperateButton numOperateButton;
    private NewBasicSingleItem printHelpItem;
    private NewBasicSingleItem printDeviceItem;
    private Button printTestButton;
    /**
     * Holds the print options; shown only while printing is enabled.
     */
    private View configView;

    /**
     * Only adapter state changes are handled; a missing state extra defaults to ERROR, which
     * bluetoothStateChanged ignores.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                bluetoothStateChanged(state);
            }
        }
    };

    static {
        b.a("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setPageName("setprint");

        setContentView(b.a(R.layout.activity_printsettings));

        // Paired with the unregister in onDestroy; it stays active for the activity's whole life.
        BroadcastUtils.registerActions(this, bluetoothReceiver, BluetoothAdapter.ACTION_STATE_CHANGED);

        configView =  findViewById(R.id.printConfigLayout);
        printSwitchItem = (SingleTitleItemWithSwitch) findViewById(R.id.print_switch_item);
        printSwitchItem.setTitleText("");
        // Both directions call togglePrint, which flips the stored flag instead of reading the
        // switch's new position.
        printSwitchItem.getSwitchView().setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                togglePrint();
            }

            @Override
            public void toggleToOff(SwitchView view) {
                togglePrint();
            }
        });

        numOperateButton = (NumOperateButton) findViewById(R.id.printNumOperator);
        // Values are saved only when the stepper reports success, so a step that fails leaves the
        // stored count as it was.
        numOperateButton.setNumValueRange(1, 10);

        numOperateButton.setNumOperateListener(new NumOperateButton.NumOperateListener() {
            @Override
            public void addResult(boolean isSuccess, int value) {

                if (isSuccess) {
                    PrintSettings.setPrintCount(PrintSettingsActivity.this, value);
                }
            }

            @Override
            public void subtractResult(boolean isSuccess, int value) {

                if (isSuccess) {
                    PrintSettings.setPrintCount(PrintSettingsActivity.this, value);
                }
            }
        });

        printHelpItem = (NewBasicSingleItem) findViewById(R.id.print_help_item);
        printHelpItem.setTitle("");

        printHelpItem.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                GAHelper.instance().contextStatisticsEvent(PrintSettingsActivity.this, "printhelp", null, "");

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
                intent.putExtra("url", "https://h5.example/merchant-platform/help/bluetooth-print.html");
                startActivity(intent);
            }
        });

        printDeviceItem = (NewBasicSingleItem) findViewById(R.id.print_device_item);
        printDeviceItem.setTitle("");

        // Without an adapter the subtitle shows a fixed message, and clicking the row only shows a
        // toast.
        if (BluetoothUtils.isAdapterAvailable()) {

            printDeviceItem.setSubTitle("");

        } else {

            printDeviceItem.setSubTitle("本机不支持蓝牙打印");
        }

        printDeviceItem.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                GAHelper.instance().contextStatisticsEvent(PrintSettingsActivity.this, "chooseprint", null, "");

                if(BluetoothUtils.isAdapterAvailable()) {

                    startActivity("dpmer://bluetooth");

                }else {

                    showShortToast("本机不支持蓝牙打印");
                }
            }
        });

        printTestButton = (Button) findViewById(R.id.printTestButton);

        // Sets the switch and the visibility of the options from the stored flag before first
        // display.
        invalidatePrintSwitcher();
    }

    private void togglePrint() {

        // Negates the stored value, not the switch position; the switch matches again only because
        // invalidatePrintSwitcher redraws it right after.
        PrintSettings.setPrintPermission(this, !PrintSettings.hasPrintPermission());

        invalidatePrintSwitcher();
    }

    private void invalidatePrintSwitcher() {

        boolean select = PrintSettings.hasPrintPermission();
        printSwitchItem.getSwitchView().setOpened(select);

        // Both the config block and the test button follow the flag, so a disabled printer has no
        // test entry.
        if (select) {

            configView.setVisibility(View.VISIBLE);
            printTestButton.setVisibility(View.VISIBLE);
        } else {

            configView.setVisibility(View.GONE);
            printTestButton.setVisibility(View.GONE);
        }
    }

    protected void bluetoothStateChanged(int state) {

        // Turning off or turning off-in-progress clears the selection and then refreshes the row;
        // STATE_ON only refreshes; any other state, such as turning on, changes nothing.
        switch (state) {

            case BluetoothAdapter.STATE_OFF:
            case BluetoothAdapter.STATE_TURNING_OFF:

                BluetoothUtils.setSelectedDevice((BluetoothDevice) null);
                invalidateDevice();
                break;

            case BluetoothAdapter.STATE_ON:

                invalidateDevice();
                break;

            default:
                break;
        }
    }

    public void invalidateDevice() {

        // The device name appears only while the selected device is still bonded; otherwise the
        // subtitle is blanked.
        if (BluetoothUtils.isSelectedDeviceBonded()) {
            BluetoothDevice bluetoothDevice = BluetoothUtils.getSelectedDevice(this);

            printDeviceItem.setSubTitle(BluetoothUtils.getDeviceName(bluetoothDevice));

        } else {

            printDeviceItem.setSubTitle("");
        }
    }

    @Override
    protected void onResume() {

        // Reloaded on every resume, so a count changed elsewhere is shown before the user edits
        // it.
        numOperateButton.setCurrentValue(PrintSettings.getPrintCount(this));

        invalidateDevice();

        super.onResume();
    }

    @Override
    protected void onDestroy() {

        super.unregisterReceiver(bluetoothReceiver);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Only the test button triggers a print; other views are ignored.
        if (v == printTestButton) {

            printTest();
        }
    }

    private void printTest() {

        // A test job is created only when a bonded device is selected; otherwise a connection hint
        // is shown as a toast.
        if (BluetoothUtils.isSelectedDeviceBonded()) {

            addPrintTestTask();

        } else {

            showShortToast("打印机未连接，请打开手机蓝牙，检测是否打开打印机再尝试连接打印机");
        }
    }

    private void addPrintTestTask() {

        // The job prints one right-aligned line at normal size, calls feed(5), cuts the paper and
        // returns the same printer.
        PrintTask printTask = new PrintTask() {
            @Override
            public Printer execute(Printer printer) {
                printer.printRightAligned("欢迎使用示例应用打印功能!",
                        PrintTextSize.NORMAL).feed(5).cutPaper();
                return printer;
            }

            @Override
            public PrintResultListener getCallback() {

                // A new listener is built on each getCallback call; success shows a short toast.
                return new PrintResultListener() {

                    @Override
                    public void onSuccess(String paperId) {
                        showToast("测试打印成功", Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast("");
                    }
                };
            }
        };

        // PrintManager receives the task together with a fixed action string.
        PrintManager.print(printTask, "com.dianping.dpmerchant.action.push.TEST");
    }
}
