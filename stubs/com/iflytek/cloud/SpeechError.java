package com.iflytek.cloud;

/** Stand-in for the iFlytek speech SDK (absent here): why a synthesis failed. */
public class SpeechError extends Exception {
    public SpeechError(int errorCode, String description) {
        super(errorCode + ": " + description);
    }
}
