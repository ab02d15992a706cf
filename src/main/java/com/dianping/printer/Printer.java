/*
 * Describes a printer whose methods mostly return a Printer, so calls can chain. PrintManager sets
 * the callback, calls reset, then builds each copy and calls printCopy, and finally reads
 * isPrintSucceeded.
 */
package com.dianping.printer;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Describes the info of Printer
 */
public interface Printer {
    public Printer reset();//重置对象

    public Printer printText(String content);//打印

    public Printer printTextSized(String content, PrintTextSize size);//打印指定大小的字符

    public Printer printRow(String arg,String left
            , int leftWidth,String right,int rightWidth,PrintTextSize size);//打印行

    public Printer printCentered(String content, PrintTextSize size);//打印居中信息

    public Printer printRightAligned(String content, PrintTextSize size);//打印右对齐信息

    public Printer printBitmap(Bitmap bitmap, PrintAlignment alignment);//打印图片

    public Printer feed(int n);//走纸

    public Printer newLine();//打印新一行

    public Printer cutPaper();//切纸

    public Printer printCopy();//打印拷贝

    public Printer commit();

    public boolean isPrintSucceeded();//判断打印是否成功

    public int measureText(String s);

    public int measureTextSize(PrintTextSize size);

    public Printer setCallback(PrintResultListener callback);

    public PrintResultListener getCallback();

    public Printer withContext(Context context);//设置Context
}
