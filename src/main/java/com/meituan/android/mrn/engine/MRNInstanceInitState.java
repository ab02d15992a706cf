/*
 * Maps the three init states to the integers -1, 0 and 1.
 */
package com.meituan.android.mrn.engine;

public enum MRNInstanceInitState {
    FAIL(-1),  //初始化失败
    NONE(0),   //未初始化
    SUCCESS(1);//初始化成功

    private int state;

    MRNInstanceInitState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Scans all constants; an unmatched value such as 5 falls back to NONE, while 1 gives SUCCESS.
     */
    public MRNInstanceInitState fromInt(int s) {
        for (MRNInstanceInitState value : values()) {
            if (value != null && value.getState() == s) {
                return value;
            }
        }
        return NONE;
    }
}
