/*
 * Data holder describing a bundle and its route through public fields. @Keep stops code shrinking
 * from renaming them.
 */
package com.meituan.android.fmp.bean;

import android.support.annotation.Keep;

import com.meituan.android.paladin.PaladinResources;

@Keep
public class MrnPublishData {

    /** bundle名称 **/
    public String bundleName;
    /** bundle版本号 **/
    public String bundleVersion;
    public int isFallback;
    public String routeName;

    static {
        PaladinResources.record("f88abfbe62537b12bf3f571a0c7f82bb");
    }
}
