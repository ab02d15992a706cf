package com.meituan.android.common.holmes.commands.method;

import com.meituan.android.common.holmes.bean.Data;

import java.util.Map;

/**
 * A diagnosis command run as a traced method ends; what it collects goes into a Data named
 * dataName. extra holds the command's options (e.g. "objectPath").
 */
public interface MethodEndCommand {

    Data execute(MethodEndArgs methodArgs, String dataName, Map<String, String> extra) throws Exception;

    String getName();
}
