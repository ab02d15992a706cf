package com.dianping.picassomodule.utils;

import com.dianping.picassomodule.objects.PicassoImportedInput;
import com.dianping.shield.dynamic.protocols.DynamicChassisInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Names the speed records of module pages.
 */
public class PicassoGaHelper {

    /** The record of one of a page's actions: the page's name and the action, joined by '_'. */
    public static String buildGaKey(String pageName, String action) {
        return pageName + "_" + action;
    }

    /** The record of one of a module's actions, under the module's title (getGaTitle). */
    public static String buildGaKey(DynamicChassisInterface chassis, String action) {
        return buildGaKey(getGaTitle(chassis), action);
    }

    /** A module's title in its records: its alias name, else the name of its module host. */
    public static String getGaTitle(DynamicChassisInterface chassis) {
        if (chassis == null) {
            return null;
        }
        String alias = chassis.getAliasName();
        return alias == null || alias.isEmpty() ? chassis.getHostName() : alias;
    }

    /**
     * The inputs by the host of their view controller (its host id), each host's inputs in their
     * order, so one host lays its children out together.
     */
    public static Map<String, List<PicassoImportedInput>> groupByHost(PicassoImportedInput[] inputs) {
        Map<String, List<PicassoImportedInput>> groups = new LinkedHashMap<>();
        for (PicassoImportedInput input : inputs) {
            String hostId = input.viewController == null ? null : input.viewController.getHostId();
            List<PicassoImportedInput> group = groups.get(hostId);
            if (group == null) {
                group = new ArrayList<>();
                groups.put(hostId, group);
            }
            group.add(input);
        }
        return groups;
    }
}
