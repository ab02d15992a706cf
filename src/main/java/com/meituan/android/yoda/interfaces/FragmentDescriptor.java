package com.meituan.android.yoda.interfaces;

/**
 * Describes a verification fragment: the fragment shown now (null before it is made), a new one,
 * its tag and the verification type it serves.
 */
public interface FragmentDescriptor<T> {

    T getFragment();

    T newFragment();

    String getTag();

    int getTypeId();
}
