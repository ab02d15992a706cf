package com.dianping.shield.monitor;

/**
 * The steps of a page's speed record: the key each step's time is put under (PageRecord.putDuration).
 */
public enum ShieldSpeedStep {
    SHIELD_STEP_FIRST(1);

    private final int step;

    ShieldSpeedStep(int step) {
        this.step = step;
    }

    public int getStep() {
        return step;
    }
}
