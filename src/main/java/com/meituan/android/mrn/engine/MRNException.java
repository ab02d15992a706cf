package com.meituan.android.mrn.engine;

/**
 * An MRN engine error: misuse of the engine or a failure while setting it up.
 */
public class MRNException extends RuntimeException {

    public MRNException(String message) {
        super(message);
    }
}
