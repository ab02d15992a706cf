/*
 * Holds a nested list of module keys and a private map from a key string to its (row, column)
 * position, so one entry can be replaced in place.
 */
package com.dianping.gcmrnmodule.objects

import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType

import java.util.ArrayList
import java.util.HashMap

data class ModuleKeys(
        val keys: ArrayList<ArrayList<ModuleKeyUnionType>>,
        private val map: HashMap<String, Pair<Int, Int>>
){
    companion object {
        init {
            // Registers this class with Paladin at class load time
            com.meituan.android.paladin.b.a("05151438989a8d288c96c66774ae37a3")
        }
    }

    fun replaceValue(moduleKey: String, replacedValue: ModuleKeyUnionType) {
        // Keys missing from the map are ignored; a pair such as (1, 0) overwrites the first
        // element of the second inner list.
        map[moduleKey]?.let { positionPair ->
            keys.run {
                get(positionPair.first).set(positionPair.second, replacedValue)
            }
        }
    }
}
