/*
 * Holds a parsed road-match reply: a message, the matched route segments with their coordinate
 * pairs, and one entry per returned trace point. Both lists start empty and are filled by the
 * parser.
 */
package com.meituan.android.common.locate.provider;

import com.meituan.android.paladin.b;

import java.util.ArrayList;
import java.util.List;

/**
 * 路网匹配的结果
 */
public class RoadMatchResult {

    static {
        b.a("b979f4887239a178d20d77a7b237dc71");
    }

    public static class TracePoint{
        public int coordinates_index;

        public int matchings_index;

        public double lat;

        public double lon;

        public String name;
    }

    public static class Matching{
        public double confidence;

        public double distance;

        public double duration;

        /**
         * Each element is a two-element array, kept in the order the reply lists them.
         */
        public List<double[]> coordinates;
    }

    public String msg;

    public List<Matching> matchings = new ArrayList<>();

    public List<TracePoint> tracePoints = new ArrayList<>();

}
