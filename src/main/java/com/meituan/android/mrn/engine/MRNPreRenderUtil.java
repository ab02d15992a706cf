package com.meituan.android.mrn.engine;

import com.meituan.android.mrn.config.MRNErrorType;

/** Loading a bundle's JS ahead of its page. */
public class MRNPreRenderUtil {

    /** Hears whether a bundle was loaded ahead. */
    public interface IMRNPreLoadCallback {
        void onPreLoadSuccess();

        void onPreLoadError(MRNErrorType errorType);
    }
}
