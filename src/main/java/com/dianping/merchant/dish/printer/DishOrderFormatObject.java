/*
 * Key lookups over an order, shared by the DPObject and JSON adapters used for printing.
 */
package com.dianping.merchant.dish.printer;

interface DishOrderFormatObject {
	String getString(String key);
	DishOrderFormatObject[] getArray(String key);
	int getInt(String key);
	double getDouble(String key);
}
