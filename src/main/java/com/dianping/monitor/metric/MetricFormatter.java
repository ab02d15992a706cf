/*
 * Serialises a list of MetricRecord into a body of tab-separated fields on newline-separated
 * lines. The first line holds 1 and the record count, and the second holds the given tag names.
 * Each record then writes a flags line followed only by the lines those flags announce, so a
 * reader can walk the text line by line.
 */
package com.dianping.monitor.metric;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class MetricFormatter {

    static {
        com.meituan.android.paladin.b.a("a6349356a56730937905436b9b0d4a8d");
    }

    /**
     * Example: tags [a] and one record with value 5, tags {k=v} and values {t=[1.5, 2.0]} give the
     * lines "1 1", "a", "1 0 1 1", "5", "k v", "t 1.5 2", with tabs between fields. Null records
     * still produce both header lines, with count 0.
     */
    public static String format(List<String> allTags, List<MetricRecord> records) {
        StringBuilder sb = new StringBuilder();

        sb.append(1).append("\t");
        sb.append(records != null ? records.size() : 0).append("\n"); // Record count

        if (allTags != null && !allTags.isEmpty()) {
            for (String tag:allTags){
                sb.append(stripWhitespace(tag)).append("\t");
            }
            // Drops the tab after the last tag; a null or empty tag list leaves the second line
            // empty.
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("\n");

        if (records == null) {
            return sb.toString();
        }

        for (MetricRecord record : records) {
            // Only a positive value is written; 0 or a negative value sets the flag to 0 and is
            // left out.
            boolean hasValue = record.value > 0;
            boolean hasPageUrl = !TextUtils.isEmpty(record.pageUrl);
            boolean hasTags = record.tags != null && !record.tags.isEmpty();
            int valueCount = record.values != null ? record.values.size() : 0;

            sb.append(hasValue ? 1 : 0).append("\t");
            sb.append(hasPageUrl ? 1 : 0).append("\t");
            sb.append(hasTags ? 1 : 0).append("\t");
            sb.append(valueCount).append("\n");

            if (hasValue) {
                sb.append(record.value).append("\n");
            }
            if (hasPageUrl) {
                sb.append(stripWhitespace(record.pageUrl)).append("\n");
            }
            if (hasTags) {
                for (Map.Entry<String, String> entry : record.tags.entrySet()) {
                    sb.append(stripWhitespace(entry.getKey())).append("\t")
                            .append(stripWhitespace(entry.getValue())).append("\t");
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append("\n");
            }
            if (valueCount > 0) {
                for (Map.Entry<String, List<Float>> entry : record.values.entrySet()) {
                    String key = entry.getKey();
                    List<Float> values = entry.getValue();
                    sb.append(stripWhitespace(key)).append("\t");
                    for (Float f : values) {
                        // NaN and infinities are skipped because BigDecimal cannot parse their
                        // string forms; if every value is skipped, the line holds only the key.
                        if (f.isNaN() || f.isInfinite()) {
                            continue;
                        }
                        sb.append(formatNumber(f.toString())).append("\t");
                    }
                    // Removes the trailing tab; when no value was written it removes the tab after
                    // the key.
                    sb.deleteCharAt(sb.length() - 1);
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }

    /**
     * Turns Float.toString output into plain decimal notation: "2.0" becomes "2" and "1.0E10"
     * becomes "10000000000". Zero is checked first so it always prints as "0".
     */
    private static String formatNumber(String val) {
        BigDecimal bd = new BigDecimal(val);
        if (bd.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO.toPlainString();
        }
        return bd.stripTrailingZeros().toPlainString();
    }

    /**
     * Removes every whitespace run, tabs and newlines included, so no name or value can break the
     * field and line layout; null becomes an empty field.
     */
    private static String stripWhitespace(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("\\s+", "");
    }
}
