/*
 * Prints on the Bluetooth device returned by BluetoothUtils.getSelectedDevice, sending printer
 * commands built by EscPosUtils. startPrint opens an RFCOMM socket and wraps its stream, each
 * print call writes straight to that stream, and endPrint closes the socket and clears the stream
 * fields. Every write method is a no-op while no stream is open, so calls outside a
 * startPrint/endPrint pair print nothing. I/O failures neither throw nor call the callback; they
 * clear a success flag that endPrint returns.
 */
package com.dianping.printer.common;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.base.app.MerBaseApplication;
import com.dianping.printer.DPPosPrintCallback;
import com.dianping.printer.DPPosPrinterService;
import com.dianping.printer.EscPosUtils;
import com.dianping.printer.PrintAlignment;
import com.dianping.printer.PrintOutputStream;
import com.dianping.printer.PrintTextSize;
import com.dianping.printer.utils.BluetoothUtils;
import com.meituan.android.paladin.b;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 手机版打印机，通过查找的蓝牙打印机进行连接
 */
public class PhonePrinter implements DPPosPrinterService  {
	
	private BluetoothDevice mDevice;
	private BluetoothSocket mClientSocket;
	private OutputStream mOutPut;
    private PrintOutputStream mPrintOutPut;

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when opening the socket.
     */
    private String RF_UUID = "00001101-0000-1000-8000-00805f9b34fb";

    private DPPosPrintCallback mPrintCallback;
    
    /**
     * printSeperateLine draws one dash per normal-size column.
     */
    private static final int normalSize = 32; //标准字体，32个
    private static final int largeSize = 16;  //宽、高两倍字，16个
    
    /**
     * Set to true by each startPrint and cleared by sendCallBackFailed; endPrint returns it, so
     * one failed write makes the whole job fail.
     */
    private boolean bSuccess;

    static {
        b.a("8ab3ba3bac7e1a89a8b9684cb907630c");
    }

	/**
	 * initPrint and releasePrinter hold no state here; the connection lives only between
	 * startPrint and endPrint.
	 */
	@Override
	public DPPosPrinterService initPrint(Context context) {
		return this;
	}

	@Override
	public DPPosPrinterService releasePrinter() {
		return this;
	}

	@Override
	public boolean canPrint() {
		return (mClientSocket != null) && (mOutPut != null);
	}

	@Override
	public DPPosPrinterService startPrint() {
		// Set before connecting so a failure from a previous job does not carry over.
		bSuccess = true;
		mDevice = BluetoothUtils.getSelectedDevice(MerBaseApplication.instance().getBaseContext());
		// Without a bond nothing is opened: the stream stays null, so later print calls do nothing
		// and endPrint returns false.
		if (!BluetoothUtils.isSelectedDeviceBonded()) {
			sendCallBackFailed();
			return this;
		}
		
		// Socket通信
		try {
			mClientSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString(RF_UUID));
		} catch (IOException e) {
			sendCallBackFailed();
			e.printStackTrace();
			return this;
		}
        
		// 连接三次
		int connectCount = 3;
		// Up to three connect attempts with a one-second pause between them: the count goes 3 to
		// 2, 2 to 1, 1 to 0 as each loop starts, and a failure seen once it is 0 ends the start as
		// failed, so at most two pauses happen.
		while (connectCount-- > 0) {
			try {
				mClientSocket.connect();
				break;
			} catch (IOException connectException) {
				connectException.printStackTrace();
				if (connectCount == 0) {
					sendCallBackFailed();
					return this;
				}
				
				try {
					Thread.sleep(1 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// 获取输出流
		try {
			mOutPut = mClientSocket.getOutputStream();
			mPrintOutPut = new PrintOutputStream(mOutPut);
			// Runs once per connection, before any content is written.
			EscPosUtils.initPrinter(mPrintOutPut);
		} catch (IOException e) {
			// The socket is open here while the stream fields may be unset; endPrint still closes
			// the socket.
			sendCallBackFailed();
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public DPPosPrinterService submitPrint() {
		// Content is written as each print call runs, so nothing is held back for this step.
		return this;
	}

	@Override
	public DPPosPrinterService printImage(Bitmap bitmap, PrintAlignment alignType) {
		// A null bitmap is skipped silently; a null alignType would throw when its ordinal is
		// read.
		if (mPrintOutPut == null || bitmap == null) {
			return this;
		}
		
		try {
			// The alignment is passed as its ordinal, so the order of PrintAlignment's constants
			// decides the position sent.
			EscPosUtils.printBitmap(mPrintOutPut, bitmap, alignType.ordinal());
		} catch (IOException e) {
			sendCallBackFailed();
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public DPPosPrinterService printText(String msg, PrintTextSize size) {
		if (mPrintOutPut == null) {
			return this;
		}
		
		// Any size other than LARGE, including null, prints normal text, left aligned.
		if (PrintTextSize.LARGE == size) {
			try {
				EscPosUtils.printLargeText(mPrintOutPut, msg, PrintAlignment.LEFT.ordinal());
			} catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
		} else {
			try {
				EscPosUtils.printNormalText(mPrintOutPut, msg, PrintAlignment.LEFT.ordinal());
			} catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
		}
		return this;
	}

	@Override
	public DPPosPrinterService printText(String msg, PrintTextSize size, PrintAlignment align) {
		if (mPrintOutPut == null) {
			return this;
		}
		
		if (PrintTextSize.LARGE == size) {
			try {
				EscPosUtils.printLargeText(mPrintOutPut, msg, align.ordinal());
			} catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
		} else {
			try {
				EscPosUtils.printNormalText(mPrintOutPut, msg, align.ordinal());
			} catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
		}
		
		return this;
	}

	@Override
	public DPPosPrinterService printText(String msg, PrintTextSize size, int length) {
		if (mPrintOutPut == null) {
			return this;
		}
		
		// Appends length spaces, e.g. "ab" with 3 gives "ab   ", then prints left aligned through
		// the two-argument printText.
		String new_msg = msg + EscPosUtils.repeatChar(length, ' ');
		printText(new_msg, size);
		return this;
	}

	@Override
	public DPPosPrinterService printComplexText(String leftText, String centerText, int center_position,
                                                String rightText, int right_position, PrintTextSize size) {
		if (mPrintOutPut == null) {
			return this;
		}
		
		leftText = EscPosUtils.nullToEmpty(leftText);
		centerText = EscPosUtils.nullToEmpty(centerText);
		rightText = EscPosUtils.nullToEmpty(rightText);
		// Positions are absolute columns from the line start. For example, left "A", center "BC"
		// at 4 and right "D" at 8 give "A   BC  D". It throws if left reaches the center column,
		// if left plus center plus one column reaches the right column, or if the center text
		// ends past the right column.
		if (getTextLength(leftText) >= center_position
				|| getTextLength(centerText + leftText + "1") >= right_position
				|| center_position + getTextLength(centerText) > right_position) {
			throw new IllegalArgumentException("Illegal text and index.");
		}
	
		StringBuilder temp = new StringBuilder(leftText);
		// Padding is measured in display width, so a leading "中" counts as two columns and gets
		// one space less.
		temp.append(EscPosUtils.repeatChar(center_position - getTextLength(temp.toString()), ' '));
		temp.append(centerText);
		temp.append(EscPosUtils.repeatChar(right_position - getTextLength(temp.toString()), ' '));
		temp.append(rightText);
		printText(temp.toString(), size);
		return this;
	}

	@Override
	public DPPosPrinterService printMiddleText(String msg, PrintTextSize size) {
		if (mPrintOutPut == null) {
			return this;
		}
		
		printText(msg, size, PrintAlignment.MIDDLE);
		return this;
	}

	@Override
	public DPPosPrinterService printRightText(String msg, PrintTextSize size) {
		if (mPrintOutPut == null) {
			return this;
		}
		
		printText(msg, size, PrintAlignment.RIGHT);
		return this;
	}

	@Override
	public DPPosPrinterService printTitle(String msg) {
		if (mPrintOutPut == null) {
			return this;
		}
		
		printMiddleText(msg, PrintTextSize.LARGE);
		return this;
	}

	@Override
	public DPPosPrinterService printSeperateLine() {
		if (mPrintOutPut == null) {
			return this;
		}
		
		// With the normal 32 columns this is a newline, 32 dashes and a newline, printed centered.
		String line = "\n" + EscPosUtils.repeatChar(getCharCountOneLine(PrintTextSize.NORMAL), '-') + "\n";
		printText(line, PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
		return this;
	}

	@Override
	public boolean endPrint() {
		// 等待数据写完后关闭连接
		if (mClientSocket != null) {
			if (mPrintOutPut != null) {
				mPrintOutPut.throttle();
			}
			try {
				mClientSocket.close();
				// The two-second pause follows the close; an exception from the close or the sleep
				// marks the job failed.
				Thread.sleep(2 * 1000);
			} catch (Exception e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
			// Cleared even after a failed close, so the next startPrint opens a new socket and
			// print calls in between do nothing.
			mClientSocket = null;
			mOutPut = null;
			mPrintOutPut = null;
		}
		// bSuccess is not reset here; a later call without startPrint returns the same value.
		return bSuccess;
	}

	@Override
	public int getCharCountOneLine(PrintTextSize size) {
		// Every size but LARGE gets the normal width; switching on a null size throws
		// NullPointerException.
		switch (size) {
		case LARGE:
			return largeSize;
		default:
			return normalSize;
		}
	}

	@Override
	public int getTextLength(String msg) {
		if (TextUtils.isEmpty(msg)) {
			return 0;
		}
		int len = 0;
		char[] msgByte = msg.toCharArray();
		// Each char counts one column plus one more when EscPosUtils.isAsciiChar rejects it; e.g.
		// "ab中" gives 1+1+2 = 4, and null or empty gives 0.
		for (int i = 0; i < msgByte.length; ++i) {
			len++;
			if (!EscPosUtils.isAsciiChar(msgByte[i])) {
				len++;
			}
		}
		return len;
	}

	@Override
	public DPPosPrinterService feedPaper(int lines) {
		if (mPrintOutPut == null) {
			return this;
		}
		try {
			EscPosUtils.feedLines(mPrintOutPut, lines);
		} catch (IOException e) {
			sendCallBackFailed();
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public DPPosPrinterService cutPaper() {
		if (mPrintOutPut == null) {
			return this;
		}
		try {
			// Writes the cut command bytes directly, with no paper feed before them.
			mPrintOutPut.write(EscPosUtils.CUT_PAPER);
		} catch (IOException e) {
			sendCallBackFailed();
			e.printStackTrace();
		}
		return this;
	}

	@Override
	public DPPosPrinterService setPrintCallBack(DPPosPrintCallback callBack) {
		// The pool's status listener reads this back when reporting the job's result.
		mPrintCallback = callBack;
		return this;
	}

	@Override
	public DPPosPrintCallback getPrintCallBack() {
		return mPrintCallback;
	}
	
	/**
	 * Only records the failure; the callback itself is invoked by the code that checks endPrint's
	 * result.
	 */
	private void sendCallBackFailed(){
		bSuccess=false;
	}

}
