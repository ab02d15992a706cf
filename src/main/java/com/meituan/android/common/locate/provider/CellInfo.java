package com.meituan.android.common.locate.provider;

/** A cell tower the device saw, as the location loader caches it with the Wi-Fi scan. */
public class CellInfo {
}
