/*
 * Abstract class with no members, so it can only be subclassed, never instantiated.
 */
package com.meituan.android.turbo.converter;

public abstract class JsonConverter {
}
