/*
 * Wraps an optional DFPInfoProvider so each of its eight getters can be called without a null
 * check: with a delegate the call is forwarded and its result returned unchanged, without one
 * every getter returns "unknown".
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import com.meituan.android.common.dfingerprint.DFPInfoProvider;
import com.meituan.android.paladin.b;

public class ProviderWorker implements DFPInfoProvider {

    /**
     * Stays null when the constructor receives null; every method tests it before delegating.
     */
    private DFPInfoProvider worker = null;

    /**
     * Per-instance fallback returned by all eight getters when no delegate was given.
     */
    private String UNKNOWN = "unknown";

    static {
        b.a("064f47eb60cf148f91631b0ff97b6d93");
    }

    public ProviderWorker(DFPInfoProvider worker) {
        if (worker != null) {
            this.worker = worker;
        }
    }

    @Override
    public String getMagicNumber() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.getMagicNumber();
        }
    }

    @Override
    public String getPushToken() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.getPushToken();
        }
    }

    @Override
    public String getChannel() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.getChannel();
        }
    }

    @Override
    public String getUUID() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.getUUID();
        }
    }

    @Override
    public String source() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.source();
        }
    }

    @Override
    public String business() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.business();
        }
    }

    @Override
    public String dpid() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.dpid();
        }
    }

    @Override
    public String optional() {
        if (worker == null) {
            return UNKNOWN;
        }else {
            return worker.optional();
        }
    }
}
