/*
 * Downloads the compiler log archive from the default debug host into this collector's log file in
 * one blocking request, sending IO failures to onError instead of throwing.
 */
package com.meituan.android.mrn.logCollector;

import android.content.Context;

import com.meituan.android.mrn.debug.BundleDebugServerHostManager;
import com.meituan.android.mrn.utils.NetworkUtils;
import com.meituan.android.paladin.b;

import java.io.File;
import java.io.IOException;

public class BundleCompileLogCollector extends OneTimeCollector {

    public static final String NAME = "compiler-env";
    public static final String FILE_NAME = "compiler-logs.zip";

    static {
        b.a("26bb050f619b0e5b6bfd563482d56a69");
    }

    public BundleCompileLogCollector(Context context, File parentFolder) {
        super(context, parentFolder);
    }

    @Override
    protected void collect() {
        // Plain http URL built by placing the default debug host into the %s; getLogFile is the
        // download target.
        String url = String.format("http://%s/download/compiler-logs", BundleDebugServerHostManager.INSTANCE.getDefaultDebugHost());
        try {
            NetworkUtils.downloadFileSync(url, getLogFile());
        } catch (IOException e) {
            onError(e);
        }
    }
}
