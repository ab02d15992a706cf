package com.dianping.shield.utils

import android.util.SparseArray

class CollectionUtils {
    companion object {

        /**
         * 判断 elementList 中是否存在与 o 相等的值
         * @param o
         * @param elementList
         * @return 是否
         */
        @JvmStatic
        fun hasEqualsValue(o: Any?, elementList: SparseArray<*>): Boolean {
            val N = elementList.size()
            // Values are compared with ==, so equals() decides and a null o matches a null value.
            // Keys are ignored, and an empty array gives false.
            for (index in 0 until N) {
                if (elementList.valueAt(index) == o) {
                    return true
                }
            }
            return false
        }
    }
}
