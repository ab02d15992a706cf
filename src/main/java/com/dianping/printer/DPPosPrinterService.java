package com.dianping.printer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 打印机接口
 */
public interface DPPosPrinterService {
	
	/**
	 * 初始化打印机
	 * @param context
	 */
	public DPPosPrinterService initPrint(Context context);

	/**
	 * 释放打印机
	 */
	public DPPosPrinterService releasePrinter();

	/**
	 * 检测打印机状态
	 */
	public boolean canPrint();

	/**
	 * 开始打印
	 */
	public DPPosPrinterService startPrint();

	/**
	 * 提交打印内容
	 */
	public DPPosPrinterService submitPrint();

	/**
	 * 结束打印
	 */
	public boolean endPrint();
	
	/**
	 * 图像打印
	 * @param bitmap  待打印图像
	 * @param alignType  位置
	 */
	public DPPosPrinterService printImage(Bitmap bitmap, PrintAlignment alignType);

	/**
	 * 文本打印
	 * @param msg
	 * @param size
	 */
	public DPPosPrinterService printText(String msg, PrintTextSize size);

	/**
	 * 在msg后补指定个数的空格并打印
	 * @param msg
	 * @param size
	 */
	public DPPosPrinterService printText(String msg, PrintTextSize size, int digitOneLine);

	/**
	 * 按照要求打印文本
	 * @param msg
	 * @param size
	 * @param align
	 */
	public DPPosPrinterService printText(String msg, PrintTextSize size, PrintAlignment align);

	/**
	 * 拼接打印
	 * @param leftText
	 * @param centerText
	 * @param center_position
	 * @param rightText
	 * @param right_position
	 * @param size
	 */
	public DPPosPrinterService printComplexText(String leftText, String centerText, int center_position,
                                                String rightText, int right_position, PrintTextSize size);

	/**
	 * 将msg居中显示
	 * @param msg
	 * @param size
	 */
	public DPPosPrinterService printMiddleText(String msg, PrintTextSize size);

	/**
	 * 将msg居右显示
	 * @param msg
	 * @param size
	 */
	public DPPosPrinterService printRightText(String msg, PrintTextSize size);

	/**
	 * 按照规定大小居中打印文本
	 * @param msg
	 */
	public DPPosPrinterService printTitle(String msg);
	/**
	 * 打印分割线，默认一行正常字体长度个-
	 */
	public DPPosPrinterService printSeperateLine();
	
	/**
	 * 获取一行所能打印的英文字符
	 * 
	 * @param size
	 */
	public int getCharCountOneLine(PrintTextSize size);

	/**
	 * 获取文本长度
	 * @param msg
	 */
	public int getTextLength(String msg);

	/**
	 * 进纸步进
	 * @param lines
	 */
	public DPPosPrinterService feedPaper(int lines);
	
	/**
	 * 切纸
	 */
	public DPPosPrinterService cutPaper();

	/**
	 * 设置打印结果的回调类
	 * @param callBack
	 */
	public DPPosPrinterService setPrintCallBack(DPPosPrintCallback callBack);

	/**
	 * 获取打印结果的回调类
	 */
	public DPPosPrintCallback getPrintCallBack();

}
