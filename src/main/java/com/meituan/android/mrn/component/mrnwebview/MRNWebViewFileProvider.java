/*
 * Subclasses the support-library FileProvider unchanged, only passing a fixed string to
 * PaladinResources.record when the class loads.
 */
package com.meituan.android.mrn.component.mrnwebview;

import android.support.v4.content.FileProvider;

import com.meituan.android.paladin.PaladinResources;

public class MRNWebViewFileProvider extends FileProvider {
    static {
        PaladinResources.record("3cf9c2a2d75a8a08e7b10727c05169f5");
    }
}
