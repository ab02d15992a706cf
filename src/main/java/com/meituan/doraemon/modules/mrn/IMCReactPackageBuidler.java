package com.meituan.doraemon.modules.mrn;

import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * Implementations supply the list of ReactPackage entries returned by getReactPackage.
 */
public interface IMCReactPackageBuidler {

    List<ReactPackage> getReactPackage();

}
