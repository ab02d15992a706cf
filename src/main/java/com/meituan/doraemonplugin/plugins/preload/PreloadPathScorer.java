/*
 * Ranks pages by how often and how soon they followed a given page in stored sessions. The calls
 * chain in order: computeWeights fills a weight per mark, removeContainer and removeMark filter
 * the weights, sortWeights orders them, and getSortedMarks returns marks from the highest weight
 * down. On a new scorer where computeWeights returns early, the maps stay null and the chain
 * yields an empty list.
 */
package com.meituan.doraemonplugin.plugins.preload;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 根据历史访问路径计算各页面的推荐权重
 */
public class PreloadPathScorer {
    static {
        com.meituan.android.paladin.b.a("52ec6e3ce23aeaf0b7dcf611c02c7f36");
    }

    /**
     * Summed weight per mark; filtering removes entries here.
     */
    private Map<String, Integer> countMap;
    private List<Pair<String, Integer>> sortedPairs;
    /**
     * The last node seen for each mark, used to look up its container.
     */
    private Map<String, MCPreLoadPathNode> nodeMap;

    public PreloadPathScorer computeWeights(String mark, List<MCPreLoadPathRecordIndex> indexes, int spreadStep) {
        if (TextUtils.isEmpty(mark) || indexes == null || indexes.size() == 0 || spreadStep <= 0) {
            return this;
        }

        nodeMap = new HashMap<>();
        countMap = new HashMap<>();
        for (int i = 0, size = indexes.size(); i < size; i++) {
            MCPreLoadPathRecordIndex index = indexes.get(i);
            if (index == null || index.record == null || index.index == null) {
                continue;
            }

            List<MCPreLoadPathNode> record = index.record;
            Map<String, List<Integer>> map = index.index;
            if (record.size() <= 0 || map.size() <= 0 || map.get(mark) == null) {
                continue;
            }

            // Each visit to mark at position start gives the next spreadStep nodes the weights
            // spreadStep, spreadStep - 1 and so on down to 1, stopping at the session end. For
            // spreadStep 3 and record [X, A, B, C, D] with X at 0, A gets 3, B gets 2 and C gets
            // 1; weights add up over visits and sessions.
            for (Integer start : map.get(mark)) {
                // 越靠近起点的后续页面权重越高
                for (int k = (start + 1); k < (start + 1 + spreadStep) && k < record.size(); k++) {
                    MCPreLoadPathNode node = record.get(k);
                    if (node == null) {
                        continue;
                    }

                    nodeMap.put(node.mark, node);
                    if (!countMap.containsKey(node.mark)) {
                        countMap.put(node.mark, 0);
                    }

                    int count = countMap.get(node.mark);
                    countMap.put(node.mark, count + (spreadStep + 1 - k + start));
                }
            }
        }

        return this;
    }

    /**
     * Drops every mark whose recorded node has this container type.
     */
    public PreloadPathScorer removeContainer(int containerType) {
        if (countMap == null || countMap.size() == 0 || nodeMap == null || nodeMap.size() == 0) {
            return this;
        }

        Iterator<Map.Entry<String, Integer>> iterator = countMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (nodeMap.containsKey(entry.getKey())) {
                MCPreLoadPathNode node = nodeMap.get(entry.getKey());
                if (node != null && node.container == containerType) {
                    iterator.remove();
                }
            }
        }

        return this;
    }

    /**
     * Drops the entry whose node mark equals mark; an empty mark leaves the weights unchanged.
     */
    public PreloadPathScorer removeMark(String mark) {
        if (TextUtils.isEmpty(mark) || countMap == null || countMap.size() == 0 || nodeMap == null || nodeMap.size() == 0) {
            return this;
        }

        Iterator<Map.Entry<String, Integer>> iterator = countMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (nodeMap.containsKey(entry.getKey())) {
                MCPreLoadPathNode node = nodeMap.get(entry.getKey());
                if (node != null && mark.equals(node.mark)) {
                    iterator.remove();
                }
            }
        }

        return this;
    }

    public PreloadPathScorer sortWeights() {
        if (countMap == null || countMap.size() == 0) {
            return this;
        }

        sortedPairs = new ArrayList<>();

        Iterator<Map.Entry<String, Integer>> iterator = countMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            sortedPairs.add(new Pair<>(entry.getKey(), entry.getValue()));
        }

        // Ascending by weight; the sort is stable, so ties keep the map's iteration order.
        Collections.sort(sortedPairs, new Comparator<Pair<String, Integer>>() {
            @Override
            public int compare(Pair<String, Integer> o1, Pair<String, Integer> o2) {
                return o1.second.compareTo(o2.second);
            }
        });

        return this;
    }

    public List<String> getSortedMarks() {
        List<String> result = new ArrayList<>();
        if (sortedPairs == null || sortedPairs.size() == 0) {
            return result;
        }

        // Reads the ascending list backwards, so weights A 3, B 5, C 1 give [B, A, C].
        for (int i = sortedPairs.size() - 1; i >= 0; i--) {
            result.add(sortedPairs.get(i).first);
        }
        return result;
    }
}
