package com.meituan.android.common.candy;

/**
 * The version of the request-signing scheme a material is signed with.
 */
public enum CandyVersion {
    Ver1_0
}
