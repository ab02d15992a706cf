package com.dianping.printer;

/**
 * POS机打印任务
 *
 */
public interface DPPosPrinterTask {

	/**
	 * 创建具体的打印任务
	 * @param printService
	 */
	public DPPosPrinterService createPrinterTask(DPPosPrinterService printService);
	
	/**
	 * 创建打印成功或失败的callback函数
	 */
	public DPPosPrintCallback createCallBack();
}
