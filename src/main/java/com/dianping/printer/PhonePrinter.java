/*
 * Drives a Bluetooth receipt printer: startPrint opens an RFCOMM socket to the device from
 * BluetoothUtils, wraps its stream in a PrintOutputStream and sends the init commands. The print
 * methods then write through PhonePrinterUtils, and endPrint closes the socket and reports the
 * outcome. Every print method is a no-op while mPrintOutPut is null, so calls before startPrint,
 * or after a failed connect or endPrint, do nothing. I/O failures do not throw to the caller. They
 * latch bSuccess to false, which startPrint resets and endPrint returns.
 */
package com.dianping.printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dianping.base.app.MerApplication;
import com.dianping.utils.BluetoothUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class PhonePrinter implements DPPosPrinterService {

	/**
	 * Characters per printed line for large and normal text, returned by getCharCountOneLine.
	 */
	private static final int largeSize = 16;
	private static final int normalSize = 32;	
	
	//蓝牙打印机UUID
	private String RF_UUID = "00001101-0000-1000-8000-00805f9b34fb";
	private BluetoothDevice mDevice;
    private OutputStream mOutPut;
    private BluetoothSocket mClientSocket;
    private PrintOutputStream mPrintOutPut;
	/**
	 * Reset to true at each startPrint and set false by any later failure; endPrint returns it.
	 */
	private boolean bSuccess;
	/**
	 * Only stored and handed back here; nothing in this class invokes it.
	 */
	private DPPosPrintCallback mPrintCallback;
	
	@Override
	public boolean canPrint() {
		// True only once startPrint has obtained the socket's output stream, and false again after
		// endPrint clears both.
		if (null != mClientSocket && null != mOutPut) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public DPPosPrinterService initPrint(Context context) {
		return this;
	}
	
	@Override
	public DPPosPrinterService startPrint() {
		
		bSuccess = true;
	    mDevice = BluetoothUtils.getBluetoothDevice(MerApplication.instance().getBaseContext());
		// With no enabled device, no connection is made here and endPrint reports false.
		if (BluetoothUtils.ifHasEnableBluetoothDevice()) {
			try {
				mClientSocket = mDevice.createRfcommSocketToServiceRecord((UUID.fromString(RF_UUID)));
			} catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
				return this;
			}
			
			//试三次连接打印机.
			int nRetryCount = 3;
			// Three attempts in total: the count goes 2, 1, 0 on failures, with a one-second pause
			// after the first two. Failing at 0 aborts, and success forces the count to 0 so the
			// next decrement exits the loop.
			while (--nRetryCount >= 0) {
				try {
					//阻塞操作 , 最好放在子线程中进行
					mClientSocket.connect();
					nRetryCount = 0;
				} catch (IOException e) {
					e.printStackTrace();
					if (0 == nRetryCount) {
						//连接失败，退出.
						sendCallBackFailed();
						return this;
					} else {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
			
			//流准备.
			try {
				mOutPut = mClientSocket.getOutputStream();
				mPrintOutPut = new PrintOutputStream(mOutPut);
				//指令初始化。
				PhonePrinterUtils.initPrinter(mPrintOutPut);
			} catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
				return this;
			}
		} else {
			sendCallBackFailed();
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printImage(Bitmap bmp, PrintAlignment alignment) {
		if (null != mPrintOutPut && null != bmp) {
			try {
				// The enum's ordinal is sent as the alignment code, so reordering PrintAlignment
				// constants changes what the printer receives.
				PhonePrinterUtils.printBitmap(mPrintOutPut, bmp, alignment.ordinal());
			}
			catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printText(String text,  PrintTextSize textSize) {
		// This overload always prints left-aligned.
		if (null != mPrintOutPut) {
			if (PrintTextSize.LARGE == textSize) {
				try {
					PhonePrinterUtils.printBigText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
				}
				catch (IOException e) {
					sendCallBackFailed();
					e.printStackTrace();
				}
			} else {
				try {
					PhonePrinterUtils.printNormalText(mPrintOutPut, text, PrintAlignment.LEFT.ordinal());
				}
				catch (IOException e) {
					sendCallBackFailed();
					e.printStackTrace();
				}
			}
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printText(String text,  PrintTextSize textSize, PrintAlignment alignment) {
		if (null != mPrintOutPut) {
			if (PrintTextSize.LARGE == textSize) {
				try {
					PhonePrinterUtils.printBigText(mPrintOutPut, text, alignment.ordinal());
				}
				catch (IOException e) {
					sendCallBackFailed();
					e.printStackTrace();
				}
			} else {
				try {
					PhonePrinterUtils.printNormalText(mPrintOutPut, text, alignment.ordinal());
				}
				catch (IOException e) {
					sendCallBackFailed();
					e.printStackTrace();
				}
			}
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printText(String text,
			PrintTextSize textSize, int startIndex) {
		
		if (null != mPrintOutPut) {
			// The placeholder sized by startIndex is appended after the text, then printed
			// left-aligned.
			String formatStr = text + PhonePrinterUtils.getPlaceHolderBySize(startIndex, ' ');
			printText(formatStr, textSize);
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printComplexText(String leftText,
			String middleText, int mIndex, String rightText, int rIndex,
			PrintTextSize printTextSize) {
		if (null != mPrintOutPut) {
			
			//Check texts against middle and right index; throw if they don't fit.
			leftText = PhonePrinterUtils.checkPrintText(leftText);
			middleText = PhonePrinterUtils.checkPrintText(middleText);
			rightText = PhonePrinterUtils.checkPrintText(rightText);
			// Widths use getTextLength, so non-letter characters count double. The left text must
			// end before mIndex, and the middle text must end before rIndex.
			if (getTextLength(leftText) >= mIndex || mIndex + getTextLength(middleText) >= rIndex) {
				throw new IllegalArgumentException("Illegal text and index.");
			}
			
			StringBuilder formatStr = new StringBuilder(leftText);
			// Gap before the middle column; e.g. mIndex 10 with a left width of 3 gives 7.
			int lmPl = mIndex - getTextLength(formatStr.toString());
			formatStr.append(PhonePrinterUtils.getPlaceHolderBySize(lmPl, ' '));
			formatStr.append(middleText);
			// Measured on the whole line built so far, including the padding just added, so the
			// right text starts at rIndex.
			int mrPl = rIndex - getTextLength(formatStr.toString());
			formatStr.append(PhonePrinterUtils.getPlaceHolderBySize(mrPl, ' '));
			formatStr.append(rightText);
			printText(formatStr.toString(), printTextSize);
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printMiddleText(String text,
			PrintTextSize printTextSize) {
		if (null != mPrintOutPut) {
			printText(text, printTextSize, PrintAlignment.MIDDLE);
		}
		
		return this;
	}

	@Override
	public DPPosPrinterService printRightText(String text,
			PrintTextSize printTextSize) {
		if (null != mPrintOutPut) {
			printText(text, printTextSize, PrintAlignment.RIGHT);
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printTitle(String title) {
		if (null != mPrintOutPut) {
			printMiddleText(title, PrintTextSize.LARGE);
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService printSeperateLine() {
		if (null != mPrintOutPut) {
			int charCount = getCharCountOneLine(PrintTextSize.NORMAL);
			String formatStr = PhonePrinterUtils.getPlaceHolderBySize(charCount, '-');
			// A full normal-size line (32) of dashes, with a blank line before and after.
			printText("\n" + formatStr + "\n", PrintTextSize.NORMAL, PrintAlignment.MIDDLE);
		}
		
		return this;
	}
	
	@Override
	public int getCharCountOneLine(PrintTextSize printTextSize) {
		// Any size other than LARGE, NORMAL included, falls to the 32-character width.
		switch (printTextSize) {
		case LARGE:
			return largeSize;
		default:
			return normalSize;
		}
	}

	@Override
	public DPPosPrinterService feedPaper(int line) {
		if (null != mPrintOutPut) {
			try {
				PhonePrinterUtils.feedPaper(mPrintOutPut, line);
			}
			catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	@Override
	public DPPosPrinterService cutPaper() {
		if (null != mPrintOutPut) {
			try {
				PhonePrinterUtils.cutPaper(mPrintOutPut);
			}
			catch (IOException e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
		}
		
		return this;
	}
	
	@Override
	public int getTextLength(String str) {
		
		// Null and empty strings both measure 0.
		if (TextUtils.isEmpty(str)) {
			return 0;
		}
		
		//other char , given it two characters.
		char c[] = str.toCharArray();
		int len = 0;
		for (int i = 0; i < c.length; i++) {
			// Characters accepted by PhonePrinterUtils.isLetter count 1 and all others 2; e.g. two
			// accepted characters plus one other give 4.
			if (PhonePrinterUtils.isLetter(c[i])) {
				len ++;
			} else { 
				len += 2;
			} 
		}
		
		return len;
	}
	
	
	@Override
	public DPPosPrinterService setPrintCallBack(DPPosPrintCallback callBack) {
		this.mPrintCallback = callBack;
		return this;
	}
	
	@Override
	public DPPosPrintCallback getPrintCallBack() {
		return this.mPrintCallback;
	}
	
	@Override
	public DPPosPrinterService	submitPrint() {
		//do nothing here.
		return this;
	}
	
	@Override
	public DPPosPrinterService releasePrinter() {
		return this;
	}
	
	@Override
	public boolean endPrint() {
		if (null != mClientSocket) {
			if (null != mPrintOutPut) {
				// Lets the print stream run checkForWait before the socket is closed under it.
				mPrintOutPut.checkForWait();
			}
			
			try {
				mClientSocket.close();  
				
				//give the bluetooth close time to finish.
				Thread.sleep(2000);
			} catch (Exception e) {
				sendCallBackFailed();
				e.printStackTrace();
			}
			// Cleared even if close failed, so canPrint turns false and later print calls become
			// no-ops until the next startPrint.
			mClientSocket = null;
			mOutPut = null;
			mPrintOutPut = null;
		}
		
		// Without a socket this skips the close and just reports the flag set by startPrint.
		return bSuccess;
	}
	
	private void sendCallBackFailed() {
		// Only latches the flag; the stored callback is not called.
		bSuccess = false;
	}
}
