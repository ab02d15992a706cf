/*
 * Runs the receipt-printing settings screen: a print on/off switch, a copy count, printer
 * selection, a help page and a test print. The switch, the count and the selected device are
 * stored through PrinterUtils and BluetoothUtils, and the screen is redrawn from those stored
 * values rather than from widget state. A Bluetooth adapter-state receiver is registered in
 * onCreate and unregistered in onDestroy, and it keeps the printer subtitle current while the
 * screen exists. onResume reloads the copy count and the device subtitle, so changes made on the
 * printer-picker screen show up on return.
 */
package com.dianping.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PrinterUtils;
import com.dianping.widget.NumOperateButton;
import com.dianping.widget.NumOperateButton.NumOperateListener;
import com.dianping.my.widget.SingleTitleItemWithSwitch;
import com.dianping.widget.SwitchView;
import com.dianping.widget.SwitchView.OnStateChangedListener;
import com.dianping.widget.view.GAHelper;
import com.dianping.widget.view.NewBasicSingleItem;
import com.meituan.android.paladin.b;

public class PrintSettingsActivity extends MerchantActivity implements OnClickListener {

    private NewBasicSingleItem printHelpItem;

    private SingleTitleItemWithSwitch printSwitchItem;

    private NewBasicSingleItem printDeviceItem;

    private NumOperateButton numOperateButton;

    /**
     * Container of the print options; invalidatePrintSwitcher shows it, together with the test
     * button, only while the stored print switch is on.
     */
    private View configView;

    private Button printTestButton;

    /**
     * Reacts only to adapter state changes and hands the new state to bluetoothStateChanged.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, the ERROR default matches no case in
                // bluetoothStateChanged, so nothing changes.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                bluetoothStateChanged(state);
            }
        }

    };

    static {
        b.a("c0d5a9699e2ab57548421d4501053581");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("setprint");
        setContentView(b.a(R.layout.activity_printsettings));
        // Paired with unregisterReceiver in onDestroy, so the subtitle follows adapter changes for
        // the whole life of the screen.
        BroadcastUtils.registerActions(this, bluetoothReceiver, BluetoothAdapter.ACTION_STATE_CHANGED);
        configView = findViewById(R.id.printConfigLayout);

        // 初始化打印开关
        printSwitchItem = (SingleTitleItemWithSwitch) findViewById(R.id.print_switch_item);
        printSwitchItem.setTitleText("是否打印");
        // Both directions call togglePrint, which inverts the stored flag instead of using the
        // direction reported by the switch, and then redraws the switch from storage.
        printSwitchItem.getSwitchView().setOnStateChangedListener(new OnStateChangedListener() {

            @Override
            public void toggleToOn(SwitchView switchView) {
                togglePrint();
            }

            @Override
            public void toggleToOff(SwitchView switchView) {
                togglePrint();
            }
        });

        // 初始化份数
        numOperateButton = (NumOperateButton) findViewById(R.id.printNumOperator);
        // Copies are limited to 1..10, and a new count is saved only when the button reports that
        // the step succeeded.
        numOperateButton.setNumValueRange(1, 10);
        numOperateButton.setNumOperateListener(new NumOperateListener() {

            @Override
            public void addResult(boolean success, int currentValue) {
                if (success) {
                    // Saved at once; onResume reads it back with getPrintCount.
                    PrinterUtils.setPrintCount(PrintSettingsActivity.this, currentValue);
                }
            }

            @Override
            public void subtractResult(boolean success, int currentValue) {
                if (success) {
                    PrinterUtils.setPrintCount(PrintSettingsActivity.this, currentValue);
                }
            }
        });

        printHelpItem = (NewBasicSingleItem) findViewById(R.id.print_help_item);
        printHelpItem.setTitle("打印帮助");
        printHelpItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                GAHelper.instance().contextStatisticsEvent(PrintSettingsActivity.this, "printhelp", null, "tap");
                // The help page opens through the app's own web route, with the page address
                // passed as the "url" extra.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://newweb"));
                intent.putExtra("url", "https://help.example/merchant-platform/help/bluetooth-print.html");
                startActivity(intent);
            }

        });

        // 初始化打印设备
        printDeviceItem = (NewBasicSingleItem) findViewById(R.id.print_device_item);
        printDeviceItem.setTitle("选择打印机");
        // This is only the first subtitle; onResume calls invalidateDevice, which replaces it with
        // the device name when a bonded device is selected.
        if (BluetoothUtils.isAdapterAvailable()) {
            printDeviceItem.setSubTitle("未连接");
        } else {
            printDeviceItem.setSubTitle("本机不支持蓝牙打印");
        }
        printDeviceItem.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().contextStatisticsEvent(PrintSettingsActivity.this, "chooseprint", null, "tap");
                // Adapter support is checked again at tap time; without support only a toast is
                // shown.
                if (BluetoothUtils.isAdapterAvailable()) {
                    startActivity("dpmer://bluetooth");
                } else {
                    showShortToast("本机不支持蓝牙打印");
                }
            }

        });

        // 初始化测试打印机按钮
        printTestButton = (Button) findViewById(R.id.printTestButton);
        // Syncs the switch and option visibility with the stored setting before the first display.
        invalidatePrintSwitcher();
    }

    /**
     * Flips the stored value. Example: stored on, so setPermitPrint(false) is called, and
     * invalidatePrintSwitcher then closes the switch and hides the options.
     */
    private void togglePrint() {
        PrinterUtils.setPermitPrint(this, !PrinterUtils.ifPrintSwitcherOn());
        invalidatePrintSwitcher();
    }

    private void invalidatePrintSwitcher() {
        boolean onOff = PrinterUtils.ifPrintSwitcherOn();
        printSwitchItem.getSwitchView().setOpened(onOff);
        if (onOff) {
            configView.setVisibility(View.VISIBLE);
            printTestButton.setVisibility(View.VISIBLE);
        } else {
            configView.setVisibility(View.GONE);
            printTestButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turning off or off clears the selected device, so the subtitle falls back to "未连接". On
     * re-reads the selection, and any other state is ignored.
     */
    protected void bluetoothStateChanged(int state) {
        switch (state) {
        case BluetoothAdapter.STATE_OFF:
        case BluetoothAdapter.STATE_TURNING_OFF:
            BluetoothUtils.setSelectedDevice(null);
            invalidateDevice();
            break;
        case BluetoothAdapter.STATE_ON:
            invalidateDevice();
            break;
        }
    }

    /**
     * The device name is shown only when the selected device is bonded; in every other case the
     * subtitle reads "未连接".
     */
    public void invalidateDevice() {
        if (BluetoothUtils.isSelectedDeviceBonded()) {
            BluetoothDevice device = BluetoothUtils.getSelectedDevice(this);
            String name = BluetoothUtils.getDeviceName(device);
            printDeviceItem.setSubTitle(name);
        } else {
            printDeviceItem.setSubTitle("未连接");
        }
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume so values changed while the screen was hidden appear.
        numOperateButton.setCurrentValue(PrinterUtils.getPrintCount(this));
        invalidateDevice();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration done in onCreate.
        super.unregisterReceiver(bluetoothReceiver);
        super.onDestroy();

    }

    /**
     * Only the test button is handled here.
     */
    @Override
    public void onClick(View v) {
        if (v == printTestButton) {
            printTest();
        }

    }

    /**
     * A test print needs a bonded selected device; otherwise a toast explains how to connect.
     */
    private void printTest() {
        if (BluetoothUtils.isSelectedDeviceBonded()) {
            addPrintTestTask();
        } else {
            showShortToast("打印机未连接，请打开手机蓝牙，检测是否打开打印机再尝试连接打印机");
        }
    }

    private void addPrintTestTask() {
        // The task is queued in the shared print pool under the test action name. It prints one
        // centred line, feeds 5 units of paper and cuts, then reports the result through a toast.
        DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {

            @Override
            public DPPosPrinterService createPrinterTask(DPPosPrinterService printerService) {
                printerService.printMiddleText("欢迎使用点评管家打印功能!", PrintTextSize.NORMAL).feedPaper(5).cutPaper();
                return printerService;
            }

            @Override
            public DPPosPrintCallback createCallBack() {
                return new DPPosPrintCallback() {

                    @Override
                    public void onPrintFailed(String message) {
                        showToast("测试打印失败");
                    }

                    @Override
                    public void onPrintSuccess(String message) {
                        showToast("测试打印成功", Toast.LENGTH_SHORT);
                    }

                };
            }

        }, "com.dianping.dpmerchant.action.push.TEST");

    }

}
