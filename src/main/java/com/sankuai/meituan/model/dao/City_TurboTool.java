/*
 * Marks a JsonConverter subclass, which adds no logic of its own, with the JsonTool annotation and
 * shares it through INSTANCE.
 */
package com.sankuai.meituan.model.dao;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.turbo.annotations.JsonTool;
import com.meituan.android.turbo.converter.JsonConverter;

@JsonTool
public final class City_TurboTool extends JsonConverter {

    static {
        PaladinResources.record("6e28dff18043714f1c73901075990b0e");
    }

    /**
     * 单例实例
     */
    public static final JsonConverter INSTANCE = new City_TurboTool();
}
