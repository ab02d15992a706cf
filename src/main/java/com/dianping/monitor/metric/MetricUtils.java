/*
 * Serializes metric records into a text payload delimited by tabs and newlines. The payload starts
 * with a version and record count, then one line of shared tags. Each record follows as a flag
 * line plus optional lines for timestamp, extra text, custom tags and one line per value series.
 * Free text is stripped of whitespace so it cannot break the delimiters, and numbers are written
 * in plain decimal form.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import com.meituan.android.paladin.b;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class MetricUtils {
    static {
        b.a("a6349356a56730937905436b9b0d4a8d");
    }

    /**
     * 根据MetricData数据生成新协议的字符串
     * @param commonTag 通用tag
     * @param metricDataList 数据
     * @return 新协议格式的字符串
     */
    public static String generateMetricProtocolData(List<String> commonTag, List<MetricData> metricDataList)
    {
        StringBuilder stringBuilder = new StringBuilder();
        //	版本	\t	Metric条数	\n
        stringBuilder.append(1).append("\t").append(metricDataList != null ? metricDataList.size() : 0).append("\n");
        //general tag 信息	制表符号\t相连，换行符号\n分割
        if (commonTag != null && !commonTag.isEmpty()) {
            for (String tag : commonTag) {
                stringBuilder.append(transform(tag)).append("\t");
            }
            // Removes the trailing tab left by the loop; a null or empty tag list yields just an
            // empty line.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append("\n");

        // With no records the header still states a count of 0 and ends after the tag line.
        if (metricDataList == null) {
            return stringBuilder.toString();
        }

        //metric item数据信息
        for (MetricData metricData : metricDataList) {

            int hasTs = metricData.ts > 0 ? 1 : 0;
            stringBuilder.append(hasTs).append("\t");

            int hasExtra = !TextUtils.isEmpty(metricData.extra) ? 1 : 0;
            stringBuilder.append(hasExtra).append("\t");

            Map<String, String> customTags = metricData.customTags;
            int hasCustomTags = customTags != null && !customTags.isEmpty() ? 1 : 0;
            stringBuilder.append(hasCustomTags).append("\t");

            Map<String, List<Float>> customKvs = metricData.customKvs;
            // Unlike the other three flags, this writes the number of series (3 for three keys),
            // which tells the reader how many value lines follow.
            int hasCustomKvs = customKvs != null ? customKvs.size() : 0;
            stringBuilder.append(hasCustomKvs).append("\n");

            // ts: hasTs = 1
            if (hasTs > 0) {
                stringBuilder.append(metricData.ts).append("\n");
            }

            // extra: hasExtra = 1
            if (hasExtra > 0) {
                stringBuilder.append(transform(metricData.extra)).append("\n");
            }

            // custom tags: hasCustomTags = 1
            if (hasCustomTags > 0) {
                for (Map.Entry<String, String> entry : customTags.entrySet()) {
                    stringBuilder.append(transform(entry.getKey())).append("\t").append(transform(entry.getValue())).append("\t");
                }
                // Pairs go flat on one line as key, value, key, value, with the final tab dropped.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1).append("\n");
            }

            // custom kv: hasCustomKvs > 0
            if (hasCustomKvs > 0) {
                for (Map.Entry<String, List<Float>> entry : customKvs.entrySet()) {
                    String key = entry.getKey();
                    List<Float> list = entry.getValue();
                    stringBuilder.append(transform(key)).append("\t");
                    for (Float f : list) {
                        stringBuilder.append(formatZero(f.toString())).append("\t");
                    }
                    // For an empty series only the tab after the key is removed, leaving the key
                    // alone on its line.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1).append("\n");
                }
            }

        }
        return stringBuilder.toString();
    }

    private static String formatZero(String number) {
        // Float.toString gives text such as "100.0" or "1.0E10", which become "100" and
        // "10000000000". NaN and Infinity are not decimal text, so the constructor throws
        // NumberFormatException for them.
        BigDecimal decimal = new BigDecimal(number);
        // Zero is returned as "0" directly instead of going through stripTrailingZeros.
        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO.toPlainString();
        }
        return decimal.stripTrailingZeros().toPlainString();
    }

    private static String transform(String value) {
        if (value == null) {
            return "";
        }
        // Drops every whitespace run, so "Pixel 7\tPro" becomes "Pixel7Pro", because tabs and
        // newlines are the field and line separators.
        return value.replaceAll("\\s+", "");
    }
}
