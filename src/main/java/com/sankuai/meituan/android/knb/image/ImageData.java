/*
 * Type that GsonProvider routes through ImageJsonDeserializer; it declares no fields of its own.
 */
package com.sankuai.meituan.android.knb.image;

public class ImageData {
    static {
        com.meituan.android.paladin.b.a("ba40e31e19ee2dfb362ded651a162776");
    }
}
