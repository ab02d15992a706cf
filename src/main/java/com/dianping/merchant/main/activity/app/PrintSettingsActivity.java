/*
 * Builds the print settings screen: a switch that turns printing on, a copy-count stepper limited
 * to 1 to 10, a help link, a Bluetooth printer picker and a test-print action. Each control writes
 * its value straight to PrinterUtils or BluetoothUtils. The screen then re-reads that shared state
 * to redraw, so invalidatePrintSwitcher and invalidateDevice are where views are brought in line
 * with the settings. A Bluetooth state receiver registered in onCreate keeps the printer subtitle
 * current until it is unregistered in onDestroy. On POS hardware the picker and help rows are
 * hidden, and test prints skip the Bluetooth check.
 */
package com.dianping.merchant.main.activity.app;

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
import com.dianping.merchant.main.widget.NumOperateButton;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.DPPosPrinterTask;
import com.dianping.printer.DPPosPrinterTaskPool;
import com.dianping.printer.PrintTextSize;
import com.dianping.utils.BluetoothUtils;
import com.dianping.utils.BroadcastUtils;
import com.dianping.utils.PrinterUtils;
import com.dianping.widget.BasicSingleItem;
import com.dianping.widget.view.GAHelper;

public class PrintSettingsActivity extends MerchantActivity implements View.OnClickListener {
    private View configView;
    private BasicSingleItem printSwitchItem;
    private NumOperateButton numOperateButton;
    private BasicSingleItem printHelpItem;
    private BasicSingleItem printDeviceItem;
    private Button printTestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageName("setprint");
        setContentView(R.layout.activity_printsettings);
        // Registration here is paired with the unregister in onDestroy; the receiver only updates
        // the printer subtitle.
        BroadcastUtils.registerBroadcast(this, bluetoothReceiver, BluetoothAdapter.ACTION_STATE_CHANGED);
        configView = findViewById(R.id.printConfigLayout);
        printSwitchItem = (BasicSingleItem) findViewById(R.id.print_switch_item);
        printSwitchItem.setTitle("是否打印");
        printSwitchItem.setIndicator(R.drawable.switch_bg);
        // Only the indicator toggles printing; a tap elsewhere on the row does nothing.
        printSwitchItem.getIndicator().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                togglePrint();
            }
        });
        numOperateButton = (NumOperateButton) findViewById(R.id.printNumOperator);
        // With bounds 1 to 10, a step past either end reports failure through the listener below
        // instead of changing the value.
        numOperateButton.setNumValueRange(1, 10);
        numOperateButton.setNumOperateListener(new NumOperateButton.NumOperateListener() {
            @Override
            public void addResult(boolean addSuccess, int currentValue) {
                // A failed step, such as adding at 10, leaves the stored count unchanged, so only
                // values inside the range are ever saved.
                if (addSuccess) {
                    PrinterUtils.setPrintCount(PrintSettingsActivity.this, currentValue);
                }
            }

            @Override
            public void subtractResult(boolean subtractSuccess, int currentValue) {
                if (subtractSuccess) {
                    PrinterUtils.setPrintCount(PrintSettingsActivity.this, currentValue);
                }
            }
        });
        printHelpItem = (BasicSingleItem) findViewById(R.id.print_help_item);
        printHelpItem.setTitle("打印帮助");
        printHelpItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(PrintSettingsActivity.this, "printhelp", "tap"); // GA
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://newweb"));
                intent.putExtra("url", "http://h5.merchant.example/merchant-platform/help/bluetooth-print.html");
                startActivity(intent);
            }
        });
        printDeviceItem = (BasicSingleItem) findViewById(R.id.print_device_item);
        printDeviceItem.setTitle("选择打印机");
        // This is only the starting subtitle; onResume calls invalidateDevice, which replaces it
        // with the device name once an enabled device exists.
        if (BluetoothUtils.ifSupportBluetooth()) {
            printDeviceItem.setSubTitle("未连接");
        } else {
            printDeviceItem.setSubTitle("本机不支持蓝牙打印");
        }
        printDeviceItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GAHelper.instance().statisticsEvent(PrintSettingsActivity.this, "chooseprint", "tap"); // GA
                if (BluetoothUtils.ifSupportBluetooth()) {
                    startActivity("dpmer://bluetooth");
                } else {
                    Toast.makeText(PrintSettingsActivity.this, "本机不支持蓝牙打印", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // POS devices print without Bluetooth, so the picker and help rows are hidden; printTest
        // likewise skips the device check there.
        if (PrinterUtils.isPosDevice()) {
            printDeviceItem.setVisibility(View.GONE);
            printHelpItem.setVisibility(View.GONE);
        }
        printTestButton = (Button) findViewById(R.id.printTestButton);
        // Must stay after configView, printSwitchItem and printTestButton are assigned, since it
        // touches all three.
        invalidatePrintSwitcher();
    }

    /**
     * The switch view holds no state of its own: the stored flag is read, its inverse is written
     * back, and the view is redrawn from the new value.
     */
    private void togglePrint() {
        PrinterUtils.setPermitPrint(this, !PrinterUtils.ifPrintSwitcherOn());
        invalidatePrintSwitcher();
    }

    /**
     * The copy-count settings and the test button are shown only while printing is permitted, so a
     * test print can't be started with printing off.
     */
    private void invalidatePrintSwitcher() {
        boolean ifPermitPrint = PrinterUtils.ifPrintSwitcherOn();
        printSwitchItem.setIndicatorSelected(ifPermitPrint);
        if (ifPermitPrint) {
            configView.setVisibility(View.VISIBLE);
            printTestButton.setVisibility(View.VISIBLE);
        } else {
            configView.setVisibility(View.GONE);
            printTestButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only adapter state changes are handled; a missing state extra arrives as
     * BluetoothAdapter.ERROR, which matches no case below and is ignored.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                bluetoothStateChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            }
        }
    };

    /**
     * 蓝牙状态改变
     */
    protected void bluetoothStateChanged(int state) {
        // STATE_TURNING_ON does nothing, because the subtitle refresh happens when STATE_ON
        // follows.
        switch (state) {
        case BluetoothAdapter.STATE_ON:
            invalidateDevice();
            break;
        case BluetoothAdapter.STATE_TURNING_ON:
            break;
        // STATE_OFF falls through on purpose, so both off states clear the remembered device
        // before the subtitle falls back to the not-connected text.
        case BluetoothAdapter.STATE_OFF:
            // 蓝牙断开 连接
        case BluetoothAdapter.STATE_TURNING_OFF:
            BluetoothUtils.setBluetoothDevice(null);
            invalidateDevice();
            break;
        }
    }

    /**
     * 刷新打印机信息
     */
    public void invalidateDevice() {
        // The device name is shown only when BluetoothUtils reports an enabled device; otherwise
        // the subtitle reverts to not connected.
        if (BluetoothUtils.ifHasEnableBluetoothDevice()) {
            BluetoothDevice selectedDevice = BluetoothUtils.getBluetoothDevice(this);
            printDeviceItem.setSubTitle(BluetoothUtils.getBluetoothDeviceName(selectedDevice));
        } else {
            printDeviceItem.setSubTitle("未连接");
        }
    }

    @Override
    protected void onResume() {
        // Reloaded on every resume so changes made on other screens show on return, such as a
        // printer chosen on the bluetooth page that the device row opens.
        numOperateButton.setCurrentValue(PrinterUtils.getPrintCount(this));
        invalidateDevice();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View v) {
        // Only the test button id is handled; clicks from any other view fall through the switch
        // untouched.
        switch (v.getId()) {
        case R.id.printTestButton:
            printTest();
            break;
        }
    }

    /**
     * 打印测试
     */
    private void printTest() {
        // On POS hardware the task is queued at once; elsewhere an enabled Bluetooth device is
        // required, and without one a toast asks the user to connect a printer.
        if (PrinterUtils.isPosDevice()) {
            addPrintTestTask();
        } else if (BluetoothUtils.ifHasEnableBluetoothDevice()) {
            addPrintTestTask();
        } else {
            showShortToast("打印机未连接，请打开手机蓝牙，检测是否打开打印机再尝试连接打印机");
        }
    }

    /**
     * 添加打印测试任务
     */
    private void addPrintTestTask() {
        // The job prints one centered line, feeds 5 steps and cuts the paper; the callback reports
        // the outcome by toast, and the action string is passed as the second argument.
        DPPosPrinterTaskPool.submitPrintTask(new DPPosPrinterTask() {

            @Override
            public DPPosPrinterService createPrinterTask(DPPosPrinterService printer) {
                printer.printMiddleText("欢迎使用点评管家打印功能!", PrintTextSize.NORMAL).feedPaper(5).cutPaper();
                return printer;
            }

            @Override
            public DPPosPrintCallback createCallBack() {
                return new DPPosPrintCallback() {

                    @Override
                    public void onPrintFailed(String msg) {
                        Toast.makeText(PrintSettingsActivity.this, "测试打印失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPrintSuccess(String msg) {
                        Toast.makeText(PrintSettingsActivity.this, "测试打印成功", Toast.LENGTH_SHORT).show();
                    }
                };
            }
        }, "com.dianping.dpmerchant.action.push.TEST");
    }
}
