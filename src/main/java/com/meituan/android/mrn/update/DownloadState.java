/*
 * Enum of bundle download states, each paired with an integer code.
 */
package com.meituan.android.mrn.update;

public enum DownloadState {
    NONE(0), DOWNLOADING(1);
    private int state;

    private DownloadState(final int state) {
        this.state = state;
    }

    public int getState(){
        return this.state;
    }

    /**
     * Scans values() for a matching code; any unknown code, such as 5, falls back to NONE.
     */
    public DownloadState fromInt(final int value){
        for(DownloadState state : values()){
            if(state != null && state.getState() == value){
                return state;
            }
        }
        return NONE;
    }

}
