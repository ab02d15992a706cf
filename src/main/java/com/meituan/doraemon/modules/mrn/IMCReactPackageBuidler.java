package com.meituan.doraemon.modules.mrn;

import com.facebook.react.i;

import java.util.List;

/**
 * Implementations supply the list of i entries returned by getReactPackage.
 */
public interface IMCReactPackageBuidler {

    List<i> getReactPackage();

}
