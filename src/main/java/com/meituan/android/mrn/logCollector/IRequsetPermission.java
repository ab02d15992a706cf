package com.meituan.android.mrn.logCollector;

/**
 * A collector that needs runtime permissions to work: the ones it asks for, or null for none.
 */
public interface IRequsetPermission {

    String[] getPermissions();
}
